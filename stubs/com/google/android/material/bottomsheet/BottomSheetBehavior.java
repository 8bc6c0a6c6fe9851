// Stand-in for com.google.android.material.bottomsheet.BottomSheetBehavior: keeps the sheet state on its view.
package com.google.android.material.bottomsheet;

import android.view.View;

import com.gamepoint.app.R;

public class BottomSheetBehavior {
    public static final int STATE_EXPANDED = 3;
    private final View view;

    private BottomSheetBehavior(View view) {
        this.view = view;
    }

    public static BottomSheetBehavior from(View view) {
        return new BottomSheetBehavior(view);
    }

    /**
     * Only tags the view; Material's setState moves the sheet.
     */
    public void setState(int state) {
        view.setTag(R.id.design_bottom_sheet, state);
    }
}
