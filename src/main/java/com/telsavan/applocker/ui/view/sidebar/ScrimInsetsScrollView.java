package com.telsavan.applocker.ui.view.sidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.telsavan.applocker.R;

/**
 * Scroll view of the navigation drawer; with fitsSystemWindows it keeps its content clear of the
 * system bars and paints the strips they take with a scrim.
 */
public class ScrimInsetsScrollView extends ScrollView {

    private final Rect insets = new Rect();
    private final Paint scrimPaint = new Paint();

    public ScrimInsetsScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrimPaint.setColor(context.getResources().getColor(R.color.background_default));
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        this.insets.set(insets);
        // Drawn only when there is something to cover.
        setWillNotDraw(this.insets.isEmpty());
        return super.fitSystemWindows(insets);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int left = getScrollX();
        int top = getScrollY();
        int right = left + getWidth();
        int bottom = top + getHeight();
        canvas.drawRect(left, top, right, top + insets.top, scrimPaint);
        canvas.drawRect(left, bottom - insets.bottom, right, bottom, scrimPaint);
        canvas.drawRect(left, top + insets.top, left + insets.left, bottom - insets.bottom, scrimPaint);
        canvas.drawRect(right - insets.right, top + insets.top, right, bottom - insets.bottom, scrimPaint);
    }
}
