// Stand-in for androidx.fragment.app.FragmentTransaction: add/replace run at once on commit; kept for popping.
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {
    private final FragmentManager manager;
    private final List<Op> ops = new ArrayList<>();
    private boolean back;

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction add(int id, Fragment fragment) {
        ops.add(new Op(id, fragment, false));
        return this;
    }

    public FragmentTransaction replace(int id, Fragment fragment) {
        ops.add(new Op(id, fragment, true));
        return this;
    }

    /**
     * The name is dropped; the library keeps it for getBackStackEntryAt and for popping by name.
     */
    public FragmentTransaction addToBackStack(String name) {
        back = true;
        return this;
    }

    /**
     * A second commit runs the ops again; the library throws IllegalStateException instead.
     */
    public int commit() {
        for (Op op : ops) {
            if (op.replace) {
                op.removed = manager.in(op.id);
                for (Fragment f : op.removed) manager.remove(f);
            }
            manager.add(op.fragment, op.id);
        }
        if (!back) return -1;
        manager.backStack.add(this);
        return manager.backStack.size() - 1;
    }

    public int commitAllowingStateLoss() {
        return commit();
    }

    void reverse() {
        for (int k = ops.size() - 1; k >= 0; k--) {
            Op op = ops.get(k);
            manager.remove(op.fragment);
            if (op.removed != null) {
                for (Fragment f : op.removed) manager.add(f, op.id);
            }
        }
    }

    private static class Op {
        final int id;
        final Fragment fragment;
        final boolean replace;
        List<Fragment> removed;

        Op(int id, Fragment fragment, boolean replace) {
            this.id = id;
            this.fragment = fragment;
            this.replace = replace;
        }
    }
}
