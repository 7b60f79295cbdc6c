package tv.ip.my.model;

/**
 * Implementers get dismissal plus changes to the expanded and searching states.
 */
public interface ChatListener {
	void onDismiss();
	void setExpanded(boolean expanded);
	void setSearching(boolean searching);
}
