/*
 * Hosts an FAQ screen whose pages all live in the nav_host_fragment container. On first creation
 * the home FAQ fragment is added, and replaceFragment swaps deeper pages in, each pushed on the
 * back stack. Back presses go through navigateBack, which closes the activity while the home
 * fragment is showing and otherwise pops one entry.
 */
package com.ixnozo.app;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.gamepoint.app.R;

import app.fragments.FaqFragment2;

public class FAQActivity extends AppCompatActivity {

    /**
     * Uses add rather than replace because the container starts empty; the entry is still named on
     * the back stack.
     */
    public void showHomeFragment() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .add(R.id.nav_host_fragment, new FaqFragment2())
                .addToBackStack("FragmentFAQHome")
                .commit();
    }

    public void navigateBack(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Checks only the fragment now in the container, not the back stack depth.
        if (fragmentManager.findFragmentById(R.id.nav_host_fragment) instanceof FaqFragment2) {
            // If the current fragment is the first fragment, finish the activity
            finish();
        } else {
            // Pop the back stack
            fragmentManager.popBackStack();
        }
    }

    /**
     * Each call pushes one back stack entry, so one navigateBack undoes one replaced page.
     */
    public void replaceFragment(Fragment fragment, String tag) {
        FragmentManager
                fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.nav_host_fragment, fragment)
                .addToBackStack(tag)
                .commit();
    }

    @Override
    public void onBackPressed() {
        navigateBack();
    }

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);


        setContentView (R.layout.faq_activity);
        // a recreated activity gets its fragments back from the saved state
        if (savedInstanceState == null) {
            showHomeFragment();
        }
    }


}
