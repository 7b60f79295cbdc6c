/*
 * Click handler for ChatFragment3, where viewId picks the action. 0 clears the selection. 1 hides
 * the attachments panel. 2 hides the link preview and clears its state. 3 leaves reply mode. 4
 * hides the attachments panel and may offer an image or video chooser. Any other value only hides
 * the attachments panel. It writes straight into the owner's public fields.
 */
package tv.ip.my.chat.fragments;

import android.app.AlertDialog;
import android.view.View;

import tv.ip.box.R;
import tv.ip.my.activities.DialogClickListener4;

public final class FragmentClickListener2 implements View.OnClickListener {
    public final int viewId;
    public final ChatFragment3 owner;

    public FragmentClickListener2(ChatFragment3 owner, int viewId) {
        this.viewId = viewId;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        int id = this.viewId;
        switch (id) {
            case 0: {
                owner.clearSelection();
                break;
            }
            case 1: {
                owner.hideAttachmentsPanel();
                break;
            }
            case 2: {
                owner.openGraphPanel.setVisibility(View.GONE);
                // Clearing the URL and the shown flag with the panel keeps the preview state
                // matching what is on screen.
                owner.linkPreviewUrl = null;
                owner.linkPreviewShown = false;
                break;
            }
            case 3: {
                // Reply state is reset to empty strings, not null. setSearching is then called
                // with the owner's own current value, so the search-dependent layout is applied
                // again.
                owner.replyPanel.setVisibility(View.GONE);
                owner.isReplying = false;
                owner.replyMessageId = "";
                owner.replyText = "";
                owner.setSearching(owner.searching);
                break;
            }
            case 4: {
                owner.hideAttachmentsPanel();

                // The image/video chooser opens only when attachments are allowed and getActivity() is
                // non-null and not finishing. Any earlier dialog is dismissed first, so at most
                // one stays open.
                if (owner.attachmentsAllowed && owner.getActivity() != null && !owner.getActivity().isFinishing()) {
                    if (owner.errorDialog != null) {
                        owner.errorDialog.dismiss();
                    }

                    // Kept in errorDialog so the next open can dismiss it. Item 0 is the image
                    // choice and item 1 the video choice; DialogClickListener4 with code 13
                    // handles the pick.
                    owner.errorDialog = new AlertDialog.Builder(owner.getActivity())
                            .setItems(
                                    new String[]{
                                            owner.getActivity().getString(R.string.select_image),
                                            owner.getActivity().getString(R.string.select_video)
                                    },
                                    new DialogClickListener4(13, this)
                            ).show();
                }

                break;
            }
            default: {
                owner.hideAttachmentsPanel();
            }
        }
    }
}
