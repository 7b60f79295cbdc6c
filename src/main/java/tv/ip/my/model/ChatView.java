package tv.ip.my.model;

import tv.ip.my.util.PlayerControls;

/**
 * Contract for a chat screen: profiles, links, hashtags, item state, refresh and event handling.
 */
public interface ChatView {
    public void openProfile( String nick );
    public void openLink( String href );
    public void openHashtag( String url );
    public void setItemState( int i, boolean b );
    public void refresh();
    public PlayerControls getSettings();
    public boolean isActive();
    public boolean handleEvent(ChatMessage msg);
    public void onAttachmentClick(tv.ip.my.model.chatAttachments.ChatItem item);
}
