// Stand-in for com.hbb20.CountryCodePicker: shows the selected country, the layout's ccp_defaultNameCode or else the
// device locale's country; no picking dialog.
package com.hbb20;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

public class CountryCodePicker extends TextView {
    private final String nameCode;

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        String code = Locale.getDefault().getCountry();
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (attrs.getAttributeName(i).endsWith("ccp_defaultNameCode")) {
                code = attrs.getAttributeValue(i).toUpperCase(Locale.ROOT);
            }
        }
        nameCode = code;
        setText(new Locale("", code).getDisplayCountry() + " (" + code + ")");
    }

    public String getSelectedCountryNameCode() {
        return nameCode;
    }
}
