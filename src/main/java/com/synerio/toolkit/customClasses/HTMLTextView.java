/*
 * Text view that renders its inflated text as HTML once, at construction.
 */
package com.synerio.toolkit.customClasses;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class HTMLTextView extends AppCompatTextView{
    public HTMLTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init()
    {
        // Only the text set at inflation is parsed, and text set later stays as given.
        setText(Html.fromHtml(getText().toString()));
    }
}
