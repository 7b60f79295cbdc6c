/*
 * Runs one of two fragment updates chosen by mode. Mode 0 rewrites connectionInfoText with the
 * channel name, server address and media stats. It then reposts the fragment's refreshRunnable on
 * its handler one second later. Any other mode resets the fragment's mode to 0 and removes pending
 * pollRunnable posts from uiHandler.
 */
package tv.ip.my.chat.fragments;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Iterator;

import tv.ip.my.controller.ChatController;

public final class ChannelInfoUpdater implements Runnable {
    /**
     * 0 selects the info refresh; every other value selects the reset branch.
     */
    public final int mode;
    public final ChannelOptionsFragment target;

    public ChannelInfoUpdater(ChannelOptionsFragment channelOptionsFragment, int mode) {
        this.mode = mode;
        this.target = channelOptionsFragment;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        ChannelOptionsFragment channelOptionsFragment = this.target;
        switch (mode) {
            case 0:
                if (channelOptionsFragment.connectionInfoText != null) {
                    // Looks for the first non-loopback IPv4 address; the result is not displayed.
                    try {
                        Iterator it = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator();
                        loop0:
                        while (true) {
                            if (it.hasNext()) {
                                for (InetAddress inetAddress : Collections.list(((NetworkInterface) it.next()).getInetAddresses())) {
                                    if (!inetAddress.isLoopbackAddress() && inetAddress.getHostAddress().indexOf(58) < 0) {
                                        break loop0;
                                    }
                                }
                            } else {
                                break;
                            }
                        }
                    } catch (Exception unused) {
                    }
                    ChatController chatController = ChatController.instance;
                    String channelName = chatController.username;
                    // A null username prints as an empty channel name rather than the text null.
                    if (channelName == null) {
                        channelName = "";
                    }
                    String server = chatController.settings.serverHost + ":" + ChatController.instance.settings.serverPort;
                    // The third slot is always empty. With user bob and server host:8080 the text
                    // is Channel: bob, then Server: host:8080, then two empty lines, then the
                    // stats.
                    String format = String.format("Channel: %s\nServer: %s\n%s\n\n%s", channelName, server, "", ChatController.instance.mediaStats.filterStats(-1L));
                    channelOptionsFragment.connectionInfoText.setText(format);
                }
                // Removing first keeps at most one pending refreshRunnable post. The repost
                // happens even when connectionInfoText is null.
                channelOptionsFragment.handler.removeCallbacks(channelOptionsFragment.refreshRunnable);
                channelOptionsFragment.handler.postDelayed(channelOptionsFragment.refreshRunnable, 1000L);
                return;
            default:
                channelOptionsFragment.mode = 0;
                channelOptionsFragment.uiHandler.removeCallbacks(channelOptionsFragment.pollRunnable);
                return;
        }
    }
}
