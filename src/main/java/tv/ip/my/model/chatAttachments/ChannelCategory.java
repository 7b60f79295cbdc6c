/*
 * Holds a channel category with its display flags and a sort priority. getLocalizedName resolves a
 * string resource named after the id and falls back to the stored name. compareTo orders
 * categories by priority, highest first, and then by name.
 */
package tv.ip.my.model.chatAttachments;

import android.content.Context;

/**
 * The channel category data model
 */
public class ChannelCategory implements Comparable<ChannelCategory> {
    private String id;
    private String name;
    private String iconId;
    private int priority;
    private boolean primary;
    private boolean featured;
    private boolean activity;
    private boolean selected = false;

    public ChannelCategory(String id, String name) {
        // A null name is stored as an empty string, so getLocalizedName's fallback and compareTo
        // get a string instead of null.
        this.name = (name != null) ? name : "";
        this.id = id;
        selected = false;
    }

    public ChannelCategory() {
        selected = false;
    }

    private String getResName() {
        // For example, id "12" gives the resource name "cat_name_12".
        return "cat_name_".concat(id);
    }

    public String getLocalizedName(Context context) {
        try {
            int resId = context.getResources().getIdentifier(getResName(), "string", context.getPackageName());
            // getIdentifier returns 0 when no such string resource exists, so the stored name is
            // used. The same fallback applies if the lookup throws.
            if (resId == 0) {
                return name;
            } else {
                return context.getString(resId);
            }
        } catch (Exception e) {
            return name;
        }
    }

    public String getId() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getIconId() {
        return iconId;
    }

    public void setIconId(String iconId) {
        this.iconId = iconId;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public int getPriority() {

        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isFeatured() {
        return featured;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public boolean isActivity() {
        return activity;
    }

    public void setActivity(boolean activity) {
        this.activity = activity;
    }

    @Override
    public int compareTo(ChannelCategory o) {
        // Categories with higher priority sort first, so priority 5 comes before priority 2. Equal
        // priorities fall back to a case-sensitive comparison of the stored names.
        if (getPriority() > o.getPriority())
            return -1;
        else if (getPriority() < o.getPriority())
            return 1;
        return name.compareTo(o.name);
    }
}
