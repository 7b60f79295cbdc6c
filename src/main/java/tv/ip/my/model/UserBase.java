/*
 * Holds the fields shared by user types, plus the rule for which name to show.
 */
package tv.ip.my.model;

public abstract class UserBase {

    public String nick;
    public String name;
    public String avatarId;
    public boolean customName;
    public boolean hidden;
    public int rank;
    public long lastUpdate;

    /**
     * A custom name is returned as is, even if blank. Otherwise a name with any non-whitespace
     * code point is kept, while a null or whitespace-only name, e.g. "  ", falls back to the nick.
     */
    public String getDisplayName() {

        if( this.customName ) {

            return this.name;
        }

        String name = this.name;

        // Fall back to the nick when the name is null or only whitespace
        if( null != name ) {

            int length = name.length();
            int codePoint;

            for( int i = 0; i < length; i += Character.charCount( codePoint ) ) {

                codePoint = name.codePointAt( i );

                if( !Character.isWhitespace( codePoint ) ) {

                    return this.name;
                }
            }
        }

        return nick;
    }

}
