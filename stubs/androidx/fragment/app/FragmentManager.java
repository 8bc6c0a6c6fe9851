// Stand-in for androidx.fragment.app.FragmentManager: an activity's added fragments and back stack. The added
// fragments are kept in the activity's saved state; a recreated activity gets new instances of them, which take
// their views, with that state, when it starts.
package androidx.fragment.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FragmentManager {
    private final Activity activity;
    private final List<Fragment> added = new ArrayList<>();
    final List<FragmentTransaction> backStack = new ArrayList<>();
    private final Map<Fragment, Bundle> restored = new LinkedHashMap<>();
    private boolean resumed;

    public FragmentManager(Activity activity) {
        this.activity = activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public Fragment findFragmentById(int id) {
        List<Fragment> in = in(id);
        return in.isEmpty() ? null : in.get(in.size() - 1);
    }

    public int getBackStackEntryCount() {
        return backStack.size();
    }

    public void popBackStack() {
        if (!backStack.isEmpty()) {
            backStack.remove(backStack.size() - 1).reverse();
        }
    }

    public void dispatchResume() {
        resumed = true;
        for (Fragment f : new ArrayList<>(added)) f.onResume();
    }

    public void dispatchPause() {
        resumed = false;
        for (Fragment f : new ArrayList<>(added)) f.onPause();
    }

    List<Fragment> in(int id) {
        List<Fragment> in = new ArrayList<>();
        for (Fragment f : added) {
            if (f.containerId == id) in.add(f);
        }
        return in;
    }

    /**
     * Records only the class, container id and arguments of each added fragment; neither the back
     * stack nor any state a fragment saves itself is kept, whereas the library saves both.
     */
    public void save(Bundle out) {
        ArrayList<Bundle> saved = new ArrayList<>();
        for (Fragment f : added) {
            Bundle state = new Bundle();
            state.putString("class", f.getClass().getName());
            state.putInt("id", f.containerId);
            state.putBundle("args", f.getArguments());
            saved.add(state);
        }
        out.putParcelableArrayList("androidx.fragment.added", saved);
    }

    public void restore(Bundle in) {
        ArrayList<Bundle> saved = in.getParcelableArrayList("androidx.fragment.added");
        for (Bundle state : saved) {
            try {
                Fragment f = (Fragment) Class.forName(state.getString("class")).getDeclaredConstructor().newInstance();
                f.setArguments(state.getBundle("args"));
                attach(f, state.getInt("id"));
                restored.put(f, state);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public void dispatchStart() {
        // Each restored fragment receives its record Bundle (class, id, args) as
        // savedInstanceState, not state it saved itself.
        for (Map.Entry<Fragment, Bundle> r : restored.entrySet()) create(r.getKey(), r.getValue());
        restored.clear();
    }

    void add(Fragment f, int id) {
        attach(f, id);
        create(f, null);
    }

    private void attach(Fragment f, int id) {
        f.activity = activity;
        f.manager = this;
        f.containerId = id;
        f.added = true;
        added.add(f);
    }

    private void create(Fragment f, Bundle state) {
        ViewGroup container = activity.findViewById(f.containerId);
        f.onCreate(state);
        f.view = f.onCreateView(activity.getLayoutInflater(), container, state);
        if (f.view != null) {
            container.addView(f.view);
            f.onViewCreated(f.view, state);
        }
        f.onActivityCreated(state);
        if (resumed) f.onResume();
    }

    // A restored fragment removed before the activity started never got its view.
    void remove(Fragment f) {
        if (restored.remove(f) == null) {
            if (resumed) f.onPause();
            f.onStop();
            f.onDestroy();
        }
        added.remove(f);
        // The activity and manager fields stay set, so getActivity() still answers after removal,
        // where the library gives null once the fragment is detached.
        f.added = false;
        if (f.view != null) ((ViewGroup) f.view.getParent()).removeView(f.view);
        f.view = null;
    }
}
