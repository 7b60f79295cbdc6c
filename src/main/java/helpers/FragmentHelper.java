package helpers;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Starts a transaction on the first manager.
 */
public final class FragmentHelper {
    private FragmentHelper() {
    }

    public static FragmentTransaction beginTransaction(FragmentManager manager, FragmentManager unused) {
        return manager.beginTransaction();
    }
}
