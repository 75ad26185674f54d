package com.sdsmdg.tastytoast;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Stand-in for the TastyToast library: makeText shows (and returns) a Toast whose text sits on a
 * background coloured by the type of message (green success, orange warning, red error).
 */
public class TastyToast {
    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
    public static final int LENGTH_LONG = Toast.LENGTH_LONG;

    public static final int SUCCESS = 1;
    public static final int WARNING = 2;
    public static final int ERROR = 3;

    public static Toast makeText(Context context, String msg, int length, int type) {
        Toast toast = Toast.makeText(context, msg, length);

        TextView view = new TextView(context);
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setText(msg);
        switch (type) {
            case SUCCESS:
                view.setBackgroundColor(Color.parseColor("#2E7D32"));
                break;
            case WARNING:
                view.setBackgroundColor(Color.parseColor("#EF6C00"));
                break;
            // Every type other than SUCCESS or WARNING lands here and gets the red error
            // background, while the library shows its own animated icon for each type.
            default:
                view.setBackgroundColor(Color.parseColor("#C62828"));
                break;
        }
        toast.setView(view);
        toast.show();
        return toast;
    }
}
