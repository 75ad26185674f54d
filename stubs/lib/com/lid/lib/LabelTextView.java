/*
 * No corner label is drawn, and the library's label attributes are ignored.
 */
package com.lid.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the LabelView library's LabelTextView: the app only shows and hides it as a badge
 * whose text its layout gives, so a plain TextView does the job.
 */
public class LabelTextView extends TextView {

    public LabelTextView(Context context) {
        super(context);
    }

    public LabelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LabelTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
