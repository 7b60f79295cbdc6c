/*
 * Image button that greys out its icon while disabled: setEnabled tints the current drawable with
 * a light grey SRC_IN filter when disabled and removes the filter when enabled.
 */
package tv.ip.my.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import tv.ip.box.R;

public class CustomImageButton extends androidx.appcompat.widget.AppCompatImageButton
{
    public final Context context;

    public CustomImageButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        Drawable drawable = this.getDrawable();
        if (enabled)
        {
            if (drawable != null)
            {
                drawable.setColorFilter(null);
            }
        }
        else
        {
            if (drawable != null)
            {
                // SRC_IN keeps the icon's alpha shape but paints every visible pixel grey, so the
                // icon reads as one flat colour.
                drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this.context, R.color.light_grey), PorterDuff.Mode.SRC_IN));
            }
        }
    }
}
