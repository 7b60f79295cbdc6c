/*
 * Reacts to a contact's volume seek bar. Only user drags send the progress to
 * ChatController.setAttenuation, keyed by the contact's createdAt, while every change, including
 * programmatic ones, recolors the thumb.
 */
package tv.ip.my.chat.fragments;

import android.widget.SeekBar;

import tv.ip.my.activities.SharedListAdapter;
import tv.ip.my.controller.ChatController;
import tv.ip.my.model.Contact;

public final class SeekBarListener2 implements SeekBar.OnSeekBarChangeListener {
	public final SharedListAdapter					activity;
	public final Contact						channel;
	
	
	public SeekBarListener2(SharedListAdapter activity, Contact channel ) {
		this.activity = activity;
		this.channel = channel;
	}
	
	
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if ( fromUser) {
			ChatController.instance.setAttenuation( progress, this.channel.createdAt);
		}
		// The cast requires the adapter's host to be an AudienceListFragment.
		AudienceListFragment.updateThumbTint( (AudienceListFragment)this.activity.host, seekBar, progress);
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

}
