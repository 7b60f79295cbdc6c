package tv.ip.my.activities;

/**
 * State of one feature card of the room features screen (RoomFeaturesActivity.featureItems),
 * drawn by CardAdapter. A built-in card has a label and an icon resource; a card from the room
 * carries its label text and icon URLs. action runs when the card is tapped. enabled and pending
 * follow the external-token request of the card, loading and failed its preparation.
 */
public final class UserFilterState {
    public int labelRes;
    public String label;
    public int iconRes;
    public int darkIconRes;
    public String icon;
    public String darkIcon;
    public int iconSize;
    public boolean hasIcon;
    public TokenCallback action;
    public boolean loading;
    public boolean failed;
    public boolean enabled;
    public boolean pending;

    public UserFilterState() {
    }

    public UserFilterState(int labelRes, int iconRes, int iconSize, TokenCallback action) {
        this.labelRes = labelRes;
        this.iconRes = iconRes;
        this.iconSize = iconSize;
        this.action = action;
        this.hasIcon = iconRes != 0;
        this.loading = true;
    }
}
