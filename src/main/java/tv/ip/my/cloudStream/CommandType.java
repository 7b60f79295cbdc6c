/*
 * Names every command the controller can send. Each constant's text is the word Request.build
 * writes as the second token of a message, and isCommand checks a message against these words
 * together with the PlaylistCmdType texts.
 */
package tv.ip.my.cloudStream;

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

    /** True for a text in the form Request.build writes: "<type> <command> ...", e.g. "FILES LIST 3 chan". */
    public static boolean isCommand(String text) {
        // Splits on single spaces, so a leading or doubled space yields an empty token that fails
        // the checks; tokens past the second are ignored.
        String[] tokens = text.split(" ");
        if (tokens.length < 2) {
            return false;
        }
        boolean knownType = false;
        for (PlaylistCmdType type : PlaylistCmdType.values()) {
            knownType |= type.toString().equals(tokens[0]);
        }
        if (!knownType) {
            return false;
        }
        for (CommandType command : values()) {
            if (command.name.equals(tokens[1])) {
                return true;
            }
        }
        return false;
    }
}
