package tv.ip.my.activities;

import android.content.Intent;
import android.view.View;

import tv.ip.box.R;

/**
 * The link buttons of the about screen: 0 terms, 1 privacy, 2 help. Terms and privacy open in the
 * terms viewer, titled with the button's text; help opens the FAQ page in the web view, like the main menu's help item.
 */
public final class AboutLinkListener implements View.OnClickListener {
    public final AboutActivity activity;
    public final int link;

    public AboutLinkListener(AboutActivity activity, int link) {
        this.activity = activity;
        this.link = link;
    }

    @Override
    public final void onClick(View view) {
        switch (link) {
            case 0: {
                Intent intent = new Intent(activity, MyViewTerms.class);
                intent.putExtra("url", activity.getString(R.string.terms_url));
                intent.putExtra("title", ((android.widget.TextView) view).getText().toString());
                activity.startActivity(intent);
                break;
            }
            case 1: {
                Intent intent = new Intent(activity, MyViewTerms.class);
                intent.putExtra("url", activity.getString(R.string.privacy_url));
                intent.putExtra("title", ((android.widget.TextView) view).getText().toString());
                activity.startActivity(intent);
                break;
            }
            default: {
                String target = activity.getString(R.string.faq_url);
                if (!target.isEmpty()) {
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("HREF", target);
                    intent.putExtra("FORCE_OPEN_IN_WEBVIEW_IF_WHITELISTED", true);
                    intent.putStringArrayListExtra("ADDITIONAL_WHITE_LIST_DOMAINS", activity.controller.settings.getAppCommonDomains());
                    activity.startActivity(intent);
                }
                break;
            }
        }
    }
}
