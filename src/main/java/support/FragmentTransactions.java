package support;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Starts a transaction on the first manager.
 */
public final class FragmentTransactions {
    private FragmentTransactions() {
    }

    public static FragmentTransaction beginTransaction(FragmentManager manager, FragmentManager unused) {
        return manager.beginTransaction();
    }
}
