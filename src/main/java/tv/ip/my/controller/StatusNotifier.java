/*
 * Delivers a timestamp and a count to each non-null listener's onSelected while holding the
 * listener list's lock, so it can run as a posted Runnable.
 */
package tv.ip.my.controller;

public final class StatusNotifier implements Runnable
{
    public final boolean muted;
    public final int position;
    public final long timestamp;
    public final ChatController controller;

    public StatusNotifier(ChatController client, long timestamp, int total)
    {
        this.controller = client;
        this.timestamp = timestamp;
        this.position = total;
        // muted is fixed at false, so onSelected always gets false as its flag.
        this.muted = false;
    }

    @Override
    public final void run()
    {
        synchronized (this.controller.listeners)
        {
            for (ClientListener listener : this.controller.listeners)
            {
                if (listener != null)
                {
                    listener.onSelected(timestamp, position, muted);
                }
            }
        }
    }
}
