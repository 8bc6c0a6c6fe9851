/*
 * Plain WebView subclass whose (Context, AttributeSet) constructor lets it be inflated from XML
 * layouts.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ProgressWebView extends WebView {
    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
