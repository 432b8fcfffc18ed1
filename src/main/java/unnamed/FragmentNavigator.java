/*
 * Static helpers that drive an activity's support FragmentManager: show a fragment by adding it to
 * the back stack or by replacing a container, find the last listed fragment, pop several
 * back-stack entries at once, and remove every fragment. Except in removeAllFragments,
 * transactions are committed without being executed right away.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.List;

public class FragmentNavigator {
    public static void showFragment(@Nullable FragmentActivity activity, int containerId, int mode, Fragment fragment){
        // Mode 1 adds the fragment and records a back-stack entry, both tagged with its simple
        // class name; any other mode replaces the container's contents and records no back-stack
        // entry.
        switch (mode){
            case 1:
                addFragmentWithTag(activity, containerId, fragment, fragment.getClass().getSimpleName());
            break;
            default:
                replaceFragment(activity, containerId, fragment);
                break;
        }
    }

    @Nullable
    public static Fragment getTopFragment(@NonNull FragmentActivity activity){
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm.getFragments().size() > 0) {
            // Returns the last fragment in the manager's list, or null when the list is empty.
            return fm.getFragments().get(fm.getFragments().size() - 1);
        }
        return null;
    }

    public static void addFragmentWithTag(FragmentActivity activity, int containerId, Fragment fragment,
                                           String tag) {
        // A null activity makes this a no-op; the same tag names the fragment and its back-stack
        // entry.
        if (activity != null) {
            activity
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .add(containerId, fragment, tag)
                    .addToBackStack(tag)
                    .commit();
        }
    }

    public static void replaceFragment(@Nullable FragmentActivity activity, int containerId, Fragment fragment) {
        if (activity != null) {
            activity
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .replace(containerId, fragment, fragment.getClass().getSimpleName())
                    .commit();
        }
    }

    public static void popBackStack(FragmentActivity activity, int popBackStackCount) {
        if (activity != null) {
            FragmentManager manager = activity.getSupportFragmentManager();
            // Counts from the top: with 5 entries and a count of 2, index 3 is chosen and the
            // inclusive pop removes entries 3 and 4. The count must lie between 1 and the entry
            // count for the index to be valid.
            FragmentManager.BackStackEntry backEntry = manager.getBackStackEntryAt(manager.getBackStackEntryCount() - popBackStackCount);
            manager.popBackStack(backEntry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

        }
    }

    public static void removeAllFragments(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        List<Fragment> fragments = manager.getFragments();
        // Each fragment gets its own committed removal transaction.
        for (Fragment fragment : fragments) {
            manager.beginTransaction().remove(fragment).commit();
        }
        // Runs the queued removals now, so no fragment remains once the method returns.
        manager.executePendingTransactions();
    }
}
