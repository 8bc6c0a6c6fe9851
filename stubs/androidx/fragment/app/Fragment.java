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

    public Activity m() {
        return activity;
    }

    public Context t() {
        return activity;
    }

    public View W() {
        return view;
    }

    public Bundle r() {
        return args;
    }

    public void z1(Bundle args) {
        this.args = args;
    }

    public boolean b0() {
        return added;
    }

    public FragmentManager B() {
        return manager;
    }

    public void I1(Intent intent) {
        startActivity(intent);
    }

    public void startActivity(Intent intent) {
        activity.startActivity(intent);
    }

    public void r0(Bundle savedInstanceState) {
    }

    public View v0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(inflater, container, savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void Q0(View view, Bundle savedInstanceState) {
        onViewCreated(view, savedInstanceState);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void l0(Bundle savedInstanceState) {
    }

    public void M0() {
    }

    public void O0() {
    }

    public void P0() {
    }

    public void H0() {
    }
}
