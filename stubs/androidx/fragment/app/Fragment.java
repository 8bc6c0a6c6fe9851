// Stand-in for androidx.fragment.app.Fragment: a part of a screen that FragmentManager places in a container.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    Activity activity;
    FragmentManager manager;
    View view;
    int containerId;
    boolean added;
    private Bundle args;

    public Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    public View getView() {
        return view;
    }

    public Bundle getArguments() {
        return args;
    }

    public void setArguments(Bundle args) {
        this.args = args;
    }

    public boolean isAdded() {
        return added;
    }

    public FragmentManager getParentFragmentManager() {
        return manager;
    }

    /**
     * Has no host check; the library throws IllegalStateException when the fragment is not
     * attached to an activity.
     */
    public void startActivity(Intent intent) {
        activity.startActivity(intent);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
