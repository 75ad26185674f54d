/*
 * The overlay appears and goes without the library's expanding, pulsing and fading animations, and
 * it is drawn as a full-screen wash with a hole rather than as the library's outer circle around
 * the target.
 */
package com.getkeepsafe.taptargetview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the TapTargetView library's TapTargetView: an overlay over the whole activity that
 * dims the screen around a target circle (on the toolbar's view with the TapTarget's menu item id,
 * or on the toolbar's end when the toolbar has no such view) and shows the title and description.
 * A tap inside the target circle is onTargetClick, a tap elsewhere onTargetCancel when the target
 * is cancelable; the listener's default bodies remove the overlay.
 */
public class TapTargetView extends FrameLayout {
    private final TapTarget target;
    private final Listener listener;
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint targetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tintPaint = new Paint();
    private final Path outerPath = new Path();
    private final float targetRadius;
    private float centerX, centerY;

    private TapTargetView(Context context, TapTarget target, Listener listener) {
        super(context);
        this.target = target;
        this.listener = listener;
        setWillNotDraw(false);

        float density = getResources().getDisplayMetrics().density;
        targetRadius = target.targetRadius * density;

        int outerColor = ContextCompat.getColor(context, target.outerCircleColorRes);
        outerPaint.setColor(outerColor);
        outerPaint.setAlpha(230);
        targetPaint.setColor(ContextCompat.getColor(context, target.targetCircleColorRes));
        tintPaint.setColorFilter(new PorterDuffColorFilter(outerColor, PorterDuff.Mode.SRC_IN));
        outerPath.setFillType(Path.FillType.EVEN_ODD);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(32 * density);
        texts.setPadding(padding, padding, padding, padding);
        texts.addView(makeText(context, target.title, target.titleTextSize));
        texts.addView(makeText(context, target.description, target.descriptionTextSize));
        addView(texts, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private TextView makeText(Context context, String text, int sizeSp) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(ContextCompat.getColor(context, target.textColorRes));
        view.setTypeface(target.typeface);
        if (target.drawShadow) {
            float density = getResources().getDisplayMetrics().density;
            view.setShadowLayer(4 * density, 0, 2 * density, Color.BLACK);
        }
        return view;
    }

    /** Adds the overlay for the target over the activity's window and returns it. */
    public static TapTargetView showFor(Activity activity, TapTarget target, Listener listener) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        TapTargetView view = new TapTargetView(activity, target, listener);
        decor.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    private View findTargetView() {
        return target.toolbar.findViewById(target.menuItemId);
    }

    /** Puts the target circle's centre on the target view, or on the toolbar's end without one. */
    private void locateTarget() {
        int[] own = new int[2];
        int[] location = new int[2];
        getLocationInWindow(own);
        View item = findTargetView();
        if (item != null) {
            item.getLocationInWindow(location);
            centerX = location[0] - own[0] + item.getWidth() / 2f;
            centerY = location[1] - own[1] + item.getHeight() / 2f;
        } else {
            Toolbar toolbar = target.toolbar;
            toolbar.getLocationInWindow(location);
            float half = toolbar.getHeight() / 2f;
            boolean rtl = ViewCompat.getLayoutDirection(toolbar) == ViewCompat.LAYOUT_DIRECTION_RTL;
            centerX = location[0] - own[0] + (rtl ? half : toolbar.getWidth() - half);
            centerY = location[1] - own[1] + half;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        locateTarget();
        outerPath.reset();
        outerPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        outerPath.addCircle(centerX, centerY, targetRadius, Path.Direction.CW);
        canvas.drawPath(outerPath, outerPaint);

        if (!target.transparentTarget) {
            canvas.drawCircle(centerX, centerY, targetRadius, targetPaint);
            // The filled circle hides the target, so a copy of it is drawn on top.
            View item = findTargetView();
            if (item != null) {
                canvas.saveLayer(null, target.tintTarget ? tintPaint : null, Canvas.ALL_SAVE_FLAG);
                canvas.translate(centerX - item.getWidth() / 2f, centerY - item.getHeight() / 2f);
                item.draw(canvas);
                canvas.restore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A lift anywhere outside the target circle counts as a cancel; the library has its own
        // outer circle, and long presses do nothing here.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            locateTarget();
            float dx = event.getX() - centerX;
            float dy = event.getY() - centerY;
            if (dx * dx + dy * dy <= targetRadius * targetRadius)
                listener.onTargetClick(this);
            else if (target.cancelable)
                listener.onTargetCancel(this);
        }
        // The overlay takes every touch, so the screen beneath it gets none while it shows.
        return true;
    }

    /**
     * The view is removed at once, with no closing animation as in the library.
     */
    private void dismiss() {
        ((ViewGroup) getParent()).removeView(this);
    }

    /** Hears taps on the overlay; both default bodies remove it. */
    public static class Listener {
        public void onTargetClick(TapTargetView view) {
            view.dismiss();
        }

        public void onTargetCancel(TapTargetView view) {
            view.dismiss();
        }
    }
}
