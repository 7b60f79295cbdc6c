package tv.ip.my.model.chatAttachments;

import android.content.Context;
import android.text.SpannableString;

import tv.ip.my.R;

/** The name of an input choice message in conversation summaries. */
public class InputChoiceAttachment {

    public static String getLocalizedName(Context context) {
        return context.getString(R.string.notification_input_choice);
    }

    public static SpannableString getLocalizedNameSpan(Context context) {
        return new SpannableString(getLocalizedName(context));
    }
}
