// Stand-in for com.google.android.material.bottomsheet.BottomSheetDialog: a full-width Dialog at the bottom whose content sits in the sheet frame.
package com.google.android.material.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gamepoint.app.R;

public class BottomSheetDialog extends Dialog {
    public BottomSheetDialog(Context context) {
        super(context);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Plain frame, no BottomSheetBehavior, so unlike Material's sheet it can't be dragged
        // away.
        FrameLayout sheet = new FrameLayout(getContext());
        sheet.setId(R.id.design_bottom_sheet);
        getLayoutInflater().inflate(layoutResID, sheet, true);
        super.setContentView(sheet);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
    }
}
