// Stand-in for androidx.fragment.app.FragmentManager: an activity's added fragments and back stack.
package androidx.fragment.app;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    private final Activity activity;
    private final List<Fragment> added = new ArrayList<>();
    final List<FragmentTransaction> backStack = new ArrayList<>();
    private boolean resumed;

    public FragmentManager(Activity activity) {
        this.activity = activity;
    }

    public FragmentTransaction m() {
        return new FragmentTransaction(this);
    }

    public FragmentTransaction beginTransaction() {
        return m();
    }

    public Fragment i0(int id) {
        List<Fragment> in = in(id);
        return in.isEmpty() ? null : in.get(in.size() - 1);
    }

    public int n0() {
        return backStack.size();
    }

    public void W0() {
        if (!backStack.isEmpty()) {
            backStack.remove(backStack.size() - 1).reverse();
        }
    }

    public void dispatchResume() {
        resumed = true;
        for (Fragment f : new ArrayList<>(added)) f.M0();
    }

    public void dispatchPause() {
        resumed = false;
        for (Fragment f : new ArrayList<>(added)) f.O0();
    }

    List<Fragment> in(int id) {
        List<Fragment> in = new ArrayList<>();
        for (Fragment f : added) {
            if (f.containerId == id) in.add(f);
        }
        return in;
    }

    void add(Fragment f, int id) {
        ViewGroup container = activity.findViewById(id);
        f.activity = activity;
        f.manager = this;
        f.containerId = id;
        f.added = true;
        added.add(f);
        f.r0(null);
        f.view = f.v0(activity.getLayoutInflater(), container, null);
        if (f.view != null) {
            container.addView(f.view);
            f.Q0(f.view, null);
        }
        f.l0(null);
        if (resumed) f.M0();
    }

    void remove(Fragment f) {
        if (resumed) f.O0();
        f.P0();
        f.H0();
        added.remove(f);
        f.added = false;
        if (f.view != null) ((ViewGroup) f.view.getParent()).removeView(f.view);
        f.view = null;
    }
}
