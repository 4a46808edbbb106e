// Stand-in for CircleProgressView: a ring whose bar arc shows value / maxValue, with optional text in the middle, or a spinning arc.
package at.grabner.circleprogress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {
    private static final long DEFAULT_ANIMATION_MS = 400;
    private static final float SPIN_ARC_DEGREES = 90f;
    private static final float SPIN_DEGREES_PER_FRAME = 8f;

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circle = new RectF();

    private float value;
    private float maxValue = 100f;
    private int barWidth = 20;
    private int rimWidth = 20;
    private TextMode textMode = TextMode.PERCENT;
    private String text = "";
    private boolean unitVisible = true;
    private boolean spinning;
    private float spinStart;
    private ValueAnimator animator;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setColor(0xaadddddd);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(0xff0000ff);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xff000000);
    }

    public float getValue() {
        return value;
    }

    /** Sets the value at once, ending any spin or animation. */
    public void setValue(float value) {
        stopMotion();
        this.value = value;
        invalidate();
    }

    public void setValueAnimated(float value) {
        setValueAnimated(value, DEFAULT_ANIMATION_MS);
    }

    /** Moves the bar from its value to the new one over the duration, ending any spin. */
    public void setValueAnimated(float value, long durationMs) {
        stopMotion();
        animator = ValueAnimator.ofFloat(this.value, value);
        animator.setDuration(durationMs);
        animator.addUpdateListener(animation -> {
            this.value = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /** Turns a fixed-length arc round the ring until a value is set. */
    public void spin() {
        stopMotion();
        spinning = true;
        invalidate();
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public int getBarColor() {
        return barPaint.getColor();
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    public int getRimColor() {
        return rimPaint.getColor();
    }

    public void setRimColor(int color) {
        rimPaint.setColor(color);
        invalidate();
    }

    public int getBarWidth() {
        return barWidth;
    }

    /** In pixels. */
    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
        invalidate();
    }

    public int getRimWidth() {
        return rimWidth;
    }

    /** In pixels. */
    public void setRimWidth(int rimWidth) {
        this.rimWidth = rimWidth;
        invalidate();
    }

    public void setTextMode(TextMode textMode) {
        this.textMode = textMode;
        invalidate();
    }

    public void setText(String text) {
        this.text = text != null ? text : "";
        invalidate();
    }

    /** Whether the percentage is followed by "%". */
    public void setUnitVisible(boolean unitVisible) {
        this.unitVisible = unitVisible;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = Math.max(barWidth, rimWidth) / 2f;
        circle.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        rimPaint.setStrokeWidth(rimWidth);
        barPaint.setStrokeWidth(barWidth);
        canvas.drawArc(circle, 0, 360, false, rimPaint);

        if (spinning) {
            canvas.drawArc(circle, spinStart, SPIN_ARC_DEGREES, false, barPaint);
            spinStart = (spinStart + SPIN_DEGREES_PER_FRAME) % 360f;
            postInvalidateOnAnimation();
            return;
        }

        float fraction = maxValue > 0 ? Math.max(0f, Math.min(1f, value / maxValue)) : 0f;
        canvas.drawArc(circle, -90, 360 * fraction, false, barPaint);

        String shown = textMode == TextMode.TEXT ? text : Math.round(fraction * 100) + (unitVisible ? "%" : "");
        if (!shown.isEmpty()) {
            textPaint.setTextSize(circle.height() / 4);
            canvas.drawText(shown, circle.centerX(), circle.centerY() - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }

    private void stopMotion() {
        spinning = false;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
