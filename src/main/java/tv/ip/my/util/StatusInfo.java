package tv.ip.my.util;

/** One channel mode change: mode set (added) or unset, with its argument (null when it has none). */
public class StatusInfo {
    public final boolean added;
    public final ChannelMode mode;
    public final String param;

    public StatusInfo(boolean added, ChannelMode mode, String param) {
        this.added = added;
        this.mode = mode;
        this.param = param;
    }

    @Override
    public String toString() {
        return (added ? ChannelMode.getPlusSymbol(mode) : ChannelMode.getMinusSymbol(mode)) + (param != null ? " " + param : "");
    }
}
