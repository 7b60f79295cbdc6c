package tv.ip.my.model;

import tv.ip.my.util.PlayerControls;

/**
 * Contract for a chat screen: title, errors, URL, item state, refresh and event handling.
 */
public interface ChatView {
    public void setTitle2( String title );
    public void showError( String error );
    public void setUrl( String url );
    public void setItemState( int i, boolean b );
    public void refresh();
    public PlayerControls getSettings();
    public boolean isActive();
    public boolean handleEvent(ChatMessage msg);
    public void onAttachmentClick(tv.ip.my.model.chatAttachments.ChatItem item);
}
