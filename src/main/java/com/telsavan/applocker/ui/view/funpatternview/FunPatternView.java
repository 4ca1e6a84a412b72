/*
 * Draws a columns by rows grid of dots and turns one touch stroke into an ordered list of
 * connected dots. onTouchEvent clears the old path on down. hitDot then adds each dot the finger
 * passes near, and onDotAdded vibrates and pulses an optional view. On up the listener gets either
 * a Pattern or the dot count as an error. onDraw reads the same selected list, wrong flag and last
 * touch point to paint the lines and dots, and it recomputes the geometry from the current size
 * and paddings on every call.
 */
package com.telsavan.applocker.ui.view.funpatternview;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.telsavan.applocker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of dots the user connects with one stroke. A finished stroke of at least MIN_DOTS dots is
 * reported as a Pattern, a shorter one as an input error.
 */
public class FunPatternView extends View {

    /**
     * A stroke of 3 dots ends in onInputError(3); a stroke of 4 or more becomes a Pattern.
     */
    private static final int MIN_DOTS = 4;

    /**
     * onInputStart fires on every down. On up, exactly one of onPatternInput or onInputError
     * follows, and a cancelled stroke gets neither.
     */
    public interface FunPatternListener {
        void onPatternInput(Pattern pattern);

        void onInputStart();

        void onInputError(int size);
    }

    /**
     * Vibration per dot; the int is the value stored by the vibration preference.
     */
    public enum VibroLevel {
        OFF(0, 0),
        SHORT(1, 30),
        LONG(2, 80);

        /**
         * value is the int kept by the preference; time is the vibration length in milliseconds,
         * and OFF's 0 skips vibrating.
         */
        private final int value;
        private final long time;

        VibroLevel(int value, long time) {
            this.value = value;
            this.time = time;
        }

        /**
         * Maps 0..2 to OFF, SHORT, LONG. Any other value falls back to OFF.
         */
        public static VibroLevel fromInt(int value) {
            for (VibroLevel level : values()) {
                if (level.value == value) {
                    return level;
                }
            }
            return OFF;
        }

        public long getTime() {
            return time;
        }
    }

    /**
     * The dots of one stroke in the order they were connected, each as column (x) and row (y).
     * Serialized as "x:y" pairs joined by commas, e.g. "0:0,1:0,2:0,2:1".
     */
    public static class Pattern {
        /**
         * Order matters and a dot appears at most once, because hitDot never adds a dot that is
         * already selected.
         */
        private final List<Point> dots;

        private Pattern(List<Point> dots) {
            // The copy keeps a reported Pattern unchanged when the view clears selected on the
            // next down.
            this.dots = new ArrayList<>(dots);
        }

        public String serializeToString() {
            StringBuilder sb = new StringBuilder();
            for (Point dot : dots) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                // Column 2, row 1 becomes "2:1".
                sb.append(dot.x).append(':').append(dot.y);
            }
            return sb.toString();
        }

        /**
         * Null or empty gives null, which callers read as "no password stored".
         */
        public static Pattern parse(String str) {
            if (TextUtils.isEmpty(str)) {
                return null;
            }
            List<Point> dots = new ArrayList<>();
            // A part without a colon throws ArrayIndexOutOfBoundsException, and a non-number
            // throws NumberFormatException.
            for (String dot : str.split(",")) {
                String[] xy = dot.split(":");
                dots.add(new Point(Integer.parseInt(xy[0]), Integer.parseInt(xy[1])));
            }
            return new Pattern(dots);
        }

        @Override
        public boolean equals(Object o) {
            // Point compares x and y, so "0:0,1:0" and "1:0,0:0" are different patterns.
            return o instanceof Pattern && dots.equals(((Pattern) o).dots);
        }

        @Override
        public int hashCode() {
            return dots.hashCode();
        }
    }

    private int columns = 3;
    private int rows = 3;
    private int padding;
    private int paddingTop;
    private boolean hideConnectors;
    /**
     * Set by animateWrongInput and cleared by resetPattern; while it is set, the path and selected
     * dots are drawn red.
     */
    private boolean wrong;
    /**
     * True from down to up; it gates move and up handling and the trailing line to the finger.
     */
    private boolean inputInProgress;
    /**
     * The last touch position, where the trailing line ends while a stroke is in progress.
     */
    private float touchX;
    private float touchY;
    private VibroLevel vibroLevel = VibroLevel.OFF;
    private View animateEnlargeView;
    private FunPatternListener listener;
    /**
     * Shared by the touch handling, which fills it, and onDraw, which paints it.
     */
    private final List<Point> selected = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FunPatternView(Context context) {
        this(context, null);
    }

    public FunPatternView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FunPatternView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Defaults from dimension resources; the setters can override them later.
        padding = getResources().getDimensionPixelSize(R.dimen.fun_pattern_padding);
        paddingTop = getResources().getDimensionPixelSize(R.dimen.fun_pattern_padding_top);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setListener(FunPatternListener listener) {
        this.listener = listener;
    }

    /**
     * Changing the grid clears the current pattern.
     */
    public void setPatternSize(int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
        // The old dots could lie outside the new grid, so they are dropped.
        resetPattern();
    }

    /**
     * Space left of, right of and below the grid.
     */
    public void setPadding(int padding) {
        this.padding = padding;
        invalidate();
    }

    /**
     * Space above the grid.
     */
    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
        invalidate();
    }

    /**
     * Hidden connectors draw neither the lines nor the connected dots (invisible pattern).
     */
    public void setHideConnectors(boolean hideConnectors) {
        this.hideConnectors = hideConnectors;
        invalidate();
    }

    public void setVibroLevel(VibroLevel vibroLevel) {
        this.vibroLevel = vibroLevel;
    }

    /**
     * The given view grows briefly each time a dot is connected.
     */
    public void setAnimateEnlargeView(View view) {
        animateEnlargeView = view;
    }

    public void resetPattern() {
        selected.clear();
        wrong = false;
        inputInProgress = false;
        invalidate();
    }

    /**
     * Shows the current path as wrong until the next stroke or reset.
     */
    public void animateWrongInput() {
        wrong = true;
        // Shakes the view sideways by up to 20 px over 300 ms.
        ObjectAnimator.ofFloat(this, View.TRANSLATION_X, 0, 20, -20, 10, -10, 0).setDuration(300).start();
        invalidate();
    }

    private float cellWidth() {
        // With a width of 600 and padding 30, each cell is (600 - 60) / 3 = 180 wide.
        return (getWidth() - 2f * padding) / columns;
    }

    private float cellHeight() {
        // With a height of 700, paddingTop 100 and padding 30, each cell is 570 / 3 = 190 tall.
        return (getHeight() - paddingTop - (float) padding) / rows;
    }

    private float centerX(int column) {
        // Column 1 with those numbers has its center at 30 + 180 * 1.5 = 300, the middle of a
        // 600-wide view.
        return padding + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return paddingTop + cellHeight() * (row + 0.5f);
    }

    private float dotRadius() {
        // With those numbers the radius is min(180, 190) / 8 = 22.5.
        return Math.min(cellWidth(), cellHeight()) / 8;
    }

    /**
     * Connects the dot under (x, y), if any and not yet in the path.
     */
    private void hitDot(float x, float y) {
        // The hit radius is 60 here. Centers are at least one cell apart, so the hit circles never
        // overlap, and the early return adds at most one dot per point.
        float hitRadius = Math.min(cellWidth(), cellHeight()) / 3;
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                Point dot = new Point(column, row);
                if (Math.hypot(x - centerX(column), y - centerY(row)) < hitRadius && !selected.contains(dot)) {
                    selected.add(dot);
                    onDotAdded();
                    return;
                }
            }
        }
    }

    private void onDotAdded() {
        // OFF has time 0, so no vibrator is fetched.
        if (vibroLevel.getTime() > 0) {
            Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(vibroLevel.getTime());
        }
        if (animateEnlargeView != null) {
            // Grows the view to 1.2 times its size and back over 150 ms.
            ObjectAnimator.ofPropertyValuesHolder(animateEnlargeView,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 1, 1.2f, 1),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 1, 1.2f, 1)).setDuration(150).start();
        }
    }

    /**
     * A disabled view ignores touches. A stroke starts on down, even away from the dots; the
     * listener hears of it before the first dot is taken.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false lets the touch go to other views.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Clears the previous path and the wrong state before the new stroke.
                resetPattern();
                if (listener != null) {
                    listener.onInputStart();
                }
                inputInProgress = true;
                // A down right on a dot connects it at once.
                hitDot(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no stroke in progress, such as after a cancel, is not consumed.
                if (!inputInProgress) {
                    return false;
                }
                // One move event can batch several samples, so checking each one keeps a fast
                // swipe from skipping dots.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    hitDot(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                hitDot(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                if (!inputInProgress) {
                    return false;
                }
                // Stops the trailing line, but the connected dots stay drawn until the next down
                // or reset.
                inputInProgress = false;
                if (listener != null) {
                    // With no listener the stroke is not reported, though its path stays visible.
                    if (selected.size() < MIN_DOTS) {
                        listener.onInputError(selected.size());
                    } else {
                        listener.onPatternInput(new Pattern(selected));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel clears the path without calling the listener.
                resetPattern();
                break;
        }
        // Stored on every event, but only read while inputInProgress is true.
        touchX = event.getX();
        touchY = event.getY();
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = dotRadius();
        int pathColor = wrong ? Color.RED : getResources().getColor(R.color.accent);

        if (!hideConnectors && !selected.isEmpty()) {
            pathPaint.setColor(pathColor);
            // The line is half the dot radius wide, 11.25 with the numbers above.
            pathPaint.setStrokeWidth(radius / 2);
            Point prev = null;
            for (Point dot : selected) {
                if (prev != null) {
                    canvas.drawLine(centerX(prev.x), centerY(prev.y), centerX(dot.x), centerY(dot.y), pathPaint);
                }
                prev = dot;
            }
            if (inputInProgress) {
                // prev is the last selected dot here, since selected is not empty.
                canvas.drawLine(centerX(prev.x), centerY(prev.y), touchX, touchY, pathPaint);
            }
        }

        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                // With connectors hidden, every dot is drawn white at its normal size, so nothing
                // shows which dots were taken.
                boolean isSelected = !hideConnectors && selected.contains(new Point(column, row));
                dotPaint.setColor(isSelected ? pathColor : Color.WHITE);
                // Selected dots are drawn 1.5 times larger, 33.75 with the numbers above.
                canvas.drawCircle(centerX(column), centerY(row), isSelected ? radius * 1.5f : radius, dotPaint);
            }
        }
    }
}
