package tv.ip.my.model.chatAttachments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import androidx.core.content.ContextCompat;

import tv.ip.my.R;

/** The name of a location message in conversation summaries. */
public class LocationChatAttachment {

    public static String getLocalizedName(Context context) {
        return "\uD83D\uDCCD " + context.getString(R.string.notification_location);
    }

    public static SpannableString getLocalizedNameSpan(Context context) {
        // Index 0 is replaced by the icon span and the second space separates it from the word.
        String text = "  " + context.getString(R.string.notification_location);
        SpannableString s = new SpannableString(text);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_notification_location_16dp);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        s.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return s;
    }
}
