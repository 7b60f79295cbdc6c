/*
 * Sends one command to the player's WebView when run: action 0 calls stopVideo, action 1 calls
 * playVideo, and any other value calls pauseVideo. The result callback is null, so whatever the
 * script returns is ignored.
 */
package tv.ip.my.chat.fragments;

public final class VideoControlRunnable implements Runnable {
    public final int action;
    public final YoutubePlaylistFragment player;

    public VideoControlRunnable(final YoutubePlaylistFragment player, final int action) {
        this.action = action;
        this.player = player;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                player.webView.evaluateJavascript("stopVideo();", null);
                return;
            case 1:
                player.webView.evaluateJavascript("playVideo();", null);
                return;
            default:
                player.webView.evaluateJavascript("pauseVideo();", null);
        }
    }
}
