/*
 * Shows one tutorial page built from its arguments. A nonzero layout id is inflated unchanged.
 * Otherwise the default layout receives the text, with web addresses turned into LinkSpan links,
 * and an image looked up by drawable name.
 */
package tv.ip.my.chat.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import tv.ip.box.R;
import tv.ip.my.model.chatAttachments.LinkSpan;

public class TutorialFragment extends androidx.fragment.app.Fragment {
	
	public String text;
	public String imageName;
	public int layoutRes;



	@Override
	public final void onCreate( Bundle arguments) {
		super.onCreate( arguments);
		if (null != getArguments()) {
			// A layout id of 0 means the default tutorial layout is used.
			layoutRes = getArguments().getInt("layout", 0);
			imageName = getArguments().getString("image", null);
			text = getArguments().getString("text", null);
		}
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		if (0 != layoutRes) {
			view = inflater.inflate( layoutRes, container, false);
		} else {
			view = inflater.inflate( R.layout.fragment_tutorial, container, false);
			int imageResId;
			TextView descTxt = (TextView)view.findViewById(R.id.text);
			descTxt.setText(text);
			String txt = descTxt.getText().toString().toLowerCase();
			
			// The cheap substring check on the lowercased text skips the regex pass for plain
			// text.
			if(txt.contains("www") || txt.contains("http")) {
				SpannableString spannableString = new SpannableString(descTxt.getText());
				try {
					String regex = "(?:https?:\\/\\/|www\\.)[^\\/$.?#\\r\\n\\s][^\\r\\n\\s]*[.][^\\r\\n\\s]+";
					Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
					// The empty scheme prefix keeps the matched text as the link target unchanged.
					Linkify.addLinks(spannableString, pattern, "");
				} catch (PatternSyntaxException e) {
					// If the pattern does not compile, Linkify's built-in web URL matcher is used
					// instead.
					e.printStackTrace();
					Linkify.addLinks(spannableString, Linkify.WEB_URLS);
				}

				// hack: build custom spans on all urls
				URLSpan[] spans = spannableString.getSpans(0, spannableString.length(), URLSpan.class);
				if (spans.length > 0) {
					for (final URLSpan span : spans) {
						// Блокируем автоматический переход по нажатию на ссылку
						int start = spannableString.getSpanStart(span);
						int end = spannableString.getSpanEnd(span);
						// Each URLSpan is swapped for a LinkSpan over the same range, and spans
						// with an empty or invalid range are dropped.
						spannableString.removeSpan(span);
						if (0 <= start && start < end) {
							LinkSpan linkSpan = new LinkSpan(this, span, 3);
							spannableString.setSpan(linkSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}

					descTxt.setText(spannableString);
					// LinkMovementMethod is needed for the spans to receive taps.
					descTxt.setMovementMethod(LinkMovementMethod.getInstance());
				}
			}
			try {
				Resources resources = this.getResources();
				String packageName = this.getContext().getPackageName();
				String resourceName = packageName + ":drawable/" + this.imageName;
				// The name is resolved as package:drawable/imageName. If the lookup throws, the id
				// becomes -1 before it is passed to setImageResource.
				imageResId = resources.getIdentifier(resourceName, null, null);
			} catch (Exception e) {
				e.printStackTrace();
				imageResId = -1;
			}

			ImageView img = (ImageView) view.findViewById(R.id.image);
			img.setImageResource(imageResId);
		}
		return view;
	}
}
