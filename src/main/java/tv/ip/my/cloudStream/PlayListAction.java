/*
 * Actions that form the second word of a cloud-stream command. Each constant's text equals its
 * name, and toString returns that text so CloudStreamRequest.getCommand can concatenate it
 * directly.
 */
package tv.ip.my.cloudStream;

public enum PlayListAction {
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

    private final String text;

    PlayListAction(final String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
