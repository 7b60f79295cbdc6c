/*
 * Models an attachment category whose list order is descending priority then fallback name, and
 * whose shown label comes from a string resource named after its key.
 */
package tv.ip.my.model.chatAttachments;

import android.annotation.SuppressLint;
import android.content.Context;

public final class AttachmentCategory implements Comparable {
    public String title;
    public boolean selected;
    public int priority;
    public final String fallbackName;
    public final String key;
    public boolean collapsed;

    public final String getDisplayName(Context context) {
        String result = this.fallbackName;
        try {
            android.content.res.Resources res = context.getResources();
            // Builds the resource name "cat_name_" + key; a missing resource (id 0) or any thrown
            // exception returns fallbackName instead.
            @SuppressLint("DiscouragedApi") int resId = res.getIdentifier(
                    "cat_name_".concat(this.key),
                    "string",
                    context.getPackageName());
            if (resId == 0) {
                return result;
            }
            return context.getString(resId);
        } catch (Exception e) {
            return result;
        }
    }

    @Override
    public final int compareTo(Object o) {
        AttachmentCategory other = (AttachmentCategory) o;
        int priority = this.priority;
        int otherPriority = other.priority;
        // Higher priority sorts first: 5 versus 2 gives -1; equal priorities order by
        // fallbackName.
        return priority > otherPriority ? -1 : (priority < otherPriority ? 1 : this.fallbackName.compareTo(other.fallbackName));
    }

    public AttachmentCategory(String key, String displayName) {
        // Null becomes "" so the tie-break in compareTo always has a string to compare.
        if (displayName == null) {
            displayName = "";
        }
        this.fallbackName = displayName;
        this.key = key;
        this.collapsed = false;
    }
}
