/*
 * Runs on whatever thread executes it and hands item to the listener of the BaseApiClient reached
 * through owner.owner.
 */
package tv.ip.my.controller;

import tv.ip.my.util.ChatMessage;

public final class DispatchRunnable implements Runnable
{
	public final int kind;
	public final ResponseCallback owner;
	public final ChatMessage item;

	public DispatchRunnable(ResponseCallback ref, ChatMessage msg, int type)
	{
		this.kind = type;
		this.owner = ref;
		this.item = msg;
	}

	@Override
	public final void run()
	{
		// Every kind value, 0 or otherwise, takes the same path and calls onMessage with item.
		switch (this.kind) {
			case 0:
				((BaseApiClient) this.owner.owner).listener.onMessage(this.item);
				return;
			default:
				((BaseApiClient) this.owner.owner).listener.onMessage(this.item);
				return;
		}
	}
}
