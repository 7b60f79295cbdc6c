/*
 * Handles taps in ChoiceFragment's list. In multiple-choice mode it toggles the tapped choice
 * within minChoices and maxChoices, then updates the count text, send button, selection bar,
 * padding and list. Otherwise it sends the tapped choice alone at once.
 */
package tv.ip.my.chat.fragments;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

public final class ItemClickListener2 implements AdapterView.OnItemClickListener {
	public final ChoiceFragment fragment;
	public final float density;
	
	public ItemClickListener2(ChoiceFragment fragment, float density) {
		this.fragment = fragment;
		this.density = density;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		StatusInfo choice = (StatusInfo) ((ChoiceFragment) fragment.adapter.fragment).choices.get(position );
		if ( fragment.multipleChoice ) {
			if ( choice.selected ) {
				choice.selected = false;
				if ( fragment.selectedChoices.contains( choice) ) {
					fragment.selectedChoices.remove( choice);
				}
			} else if ( fragment.selectedChoices.size() < fragment.maxChoices ) {
				choice.selected = true;
				if ( !fragment.selectedChoices.contains( choice) ) {
					fragment.selectedChoices.add( choice );
				}
			}
			// Builds text such as "1 selecionado" or "3 selecionados"; zero gives "0 selecionado".
			fragment.selectionText.setText( "" + fragment.selectedChoices.size() + " selecionado" + (fragment.selectedChoices.size() > 1 ? "s" : "") );
			// Send is enabled at full opacity only once the count reaches minChoices, and is
			// greyed to half opacity below it.
			if ( fragment.selectedChoices.size() >= fragment.minChoices ) {
				fragment.sendButton.setEnabled( true );
				fragment.sendButton.setAlpha( 1.0f );
			} else {
				fragment.sendButton.setEnabled( false );
				fragment.sendButton.setAlpha( 0.5f );
			}
			if ( fragment.selectedChoices.size() > 0 ) {
				fragment.multiSelectionView.setVisibility( View.VISIBLE);
				// Extra bottom padding of 38dp keeps rows clear of the selection bar. At density
				// 2.0 this is 76px, versus 16px when the bar is hidden.
				fragment.listView.setPadding(0, (int)(8 * this.density), 0, (int)(38 * this.density));
			} else {
				fragment.multiSelectionView.setVisibility( View.GONE);
				fragment.listView.setPadding(0, (int)(8 * this.density), 0, (int)(8 * this.density));
			}
			fragment.adapter.notifyDataSetChanged();
		} else {
			ArrayList<StatusInfo> choices = new ArrayList<StatusInfo>();
			choices.add( choice);
			fragment.sendSelection( choices);
		}
	}

}
