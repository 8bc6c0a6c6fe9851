package com.ixnozo.app;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.gamepoint.app.R;

import app.fragments.FaqFragment2;

public class FAQActivity extends AppCompatActivity {

    public void showHomeFragment() {

        FragmentManager fragmentManager = s();
        fragmentManager.m()
                .b(R.id.nav_host_fragment, new FaqFragment2())
                .g("FragmentFAQHome")
                .i();
    }

    public void navigateBack(){
        FragmentManager fragmentManager = s();
        if (fragmentManager.i0(R.id.nav_host_fragment) instanceof FaqFragment2) {
            // If the current fragment is the first fragment, finish the activity
            finish();
        } else {
            // Pop the back stack
            fragmentManager.W0();
        }
    }

    public void replaceFragment(Fragment fragment, String tag) {
        FragmentManager
                fragmentManager = s();
        fragmentManager.m()
                .o(R.id.nav_host_fragment, fragment)
                .g(tag)
                .i();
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
