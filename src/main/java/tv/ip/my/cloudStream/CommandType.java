package tv.ip.my.cloudStream;

/**
 * The order is significant. ActionCallback and Request.build switch on ordinals, so add new
 * constants only at the end.
 */
public enum CommandType {
    COUNT("COUNT"),
    COUNTFILES("COUNTFILES"),
    CREATE("CREATE"),
    ADDFILE("ADDFILE"),
    ADDFILES("ADDFILES"),
    DELETE("DELETE"),
    GET("GET"),
    LIST("LIST"),
    LISTFILES("LISTFILES"),
    NEXT("NEXT"),
    PAUSE("PAUSE"),
    PLAY("PLAY"),
    PREV("PREV"),
    RESUME("RESUME"),
    RMFILE("RMFILE"),
    RMFILES("RMFILES"),
    SET("SET"),
    SETFILE("SETFILE"),
    START("START"),
    STOP("STOP");

    public final String name;

    CommandType(String string2) {
        this.name = string2;
    }

    @Override
    public final String toString() {
        return this.name;
    }
}
