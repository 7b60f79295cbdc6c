/*
 * Command categories that open each cloud-stream command line; toString yields the text that
 * CloudStreamRequest.getCommand writes first.
 */
package tv.ip.my.cloudStream;

public enum PlaylistCmdType {
    FILES("FILES"),
    PLAYER("PLAYER"),
    PLAYLISTS("PLAYLISTS"),
    RECORDER("RECORDER");

    private final String text;

    PlaylistCmdType(final String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
