package tv.ip.my.activities;

import android.view.View;
import android.widget.EditText;

import tv.ip.box.R;

/**
 * Toolbar and search buttons of the classes list: 0 closes the screen, 1 closes the search bar
 * (clearing its text and the keyboard), 2 clears the search text.
 */
public final class ClassesClickListener implements View.OnClickListener {
    public final MyClassesListActivity activity;
    public final int kind;

    public ClassesClickListener(MyClassesListActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                activity.finish();
                return;
            case 1: {
                EditText input = activity.findViewById(R.id.search_input);
                if (input != null) {
                    input.setText("");
                }
                View bar = activity.findViewById(R.id.search_bar);
                if (bar != null) {
                    bar.setVisibility(View.GONE);
                }
                activity.hideKeyboard(activity);
                return;
            }
            default: {
                EditText input = activity.findViewById(R.id.search_input);
                if (input != null) {
                    input.setText("");
                }
                return;
            }
        }
    }
}
