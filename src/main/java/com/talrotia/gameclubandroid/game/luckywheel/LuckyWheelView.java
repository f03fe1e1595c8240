/*
 * Draws a wheel of equal slices, one per LuckyItem, with each item's text along the middle of its
 * slice, plus an optional centre image and top cursor. rotation is the one piece of moving state:
 * onDraw turns the slice layer by it, and startLuckyWheelWithTargetIndex animates it to the angle
 * that brings the chosen slice under the cursor, then reports the index. setRound sets how many
 * extra turns the next spin makes, and so how long it lasts. The setters that change the look call
 * invalidate.
 */
package com.talrotia.gameclubandroid.game.luckywheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.talrotia.gameclubandroid.game.luckywheel.model.LuckyItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The wheel: equal slices of LuckyItem, slice 0 starting under the cursor at the top and the
 * others following clockwise. The centre image and the cursor stay still while the slices turn.
 */
public class LuckyWheelView extends View {
    /**
     * Milliseconds per full turn; a spin lasts round times this.
     */
    private static final long ROUND_DURATION = 200;

    public interface LuckyRoundItemSelectedListener {
        void LuckyRoundItemSelected(int index);
    }

    private List<LuckyItem> items = new ArrayList<>();
    /**
     * Whole extra turns before stopping; the default of 1 gives one 200 ms spin.
     */
    private int round = 1;
    private Drawable centerImage, cursorImage;
    private LuckyRoundItemSelectedListener listener;
    /**
     * Degrees clockwise applied to the slices. The value is kept between spins, so the next spin
     * starts where the last one stopped.
     */
    private float rotation = 0;
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LuckyWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 14 scaled pixels, so the label follows the user's font-size setting.
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(List<LuckyItem> items) {
        this.items = items;
        invalidate();
    }

    public void setRound(int round) {
        this.round = round;
    }

    public void setLuckyWheelCenterImage(Drawable drawable) {
        centerImage = drawable;
        invalidate();
    }

    public void setLuckyWheelCursorImage(Drawable drawable) {
        cursorImage = drawable;
        invalidate();
    }

    public void setLuckyRoundItemSelectedListener(LuckyRoundItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Turns the wheel round times and on until the middle of slot index is under the cursor,
     * slowing down, then tells the listener.
     */
    public void startLuckyWheelWithTargetIndex(final int index) {
        float sweep = 360f / items.size();
        // Before turning, slice i's middle sits at -90 + (i+0.5)*sweep, so a turn of 360 -
        // (i+0.5)*sweep puts it at -90, the top. With 12 items sweep is 30, and index 4 with round
        // 3 gives 3*360 + 360 - 135 = 1305 degrees.
        float target = round * 360f + 360f - (index + 0.5f) * sweep;
        // Starting from rotation mod 360 gives the same angle on screen, so the wheel does not
        // jump when the spin begins.
        ValueAnimator animator = ValueAnimator.ofFloat(rotation % 360, target);
        // Duration depends on round alone; for example, round 3 gives 600 ms whatever the
        // distance.
        animator.setDuration(round * ROUND_DURATION);
        // Decelerating lets the wheel slow into the slot rather than stopping hard.
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotation = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Called after the last frame, when rotation has reached the target, so the drawn
                // slice and the reported index agree. A null listener is allowed.
                if (listener != null) listener.LuckyRoundItemSelected(index);
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // The wheel fits the smaller side and is centred, so a non-square view leaves margins on
        // its long side.
        float radius = Math.min(cx, cy);
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        if (!items.isEmpty()) {
            float sweep = 360f / items.size();
            canvas.save();
            // Only the slices and their text are turned. The save/restore pair keeps the centre
            // image and cursor drawn below fixed.
            canvas.rotate(rotation, cx, cy);
            for (int i = 0; i < items.size(); i++) {
                LuckyItem item = items.get(i);
                slicePaint.setColor(item.color);
                // Angle -90 is the top in Canvas terms, so slice 0 starts at 12 o'clock and each
                // following slice is drawn clockwise.
                canvas.drawArc(oval, -90 + i * sweep, sweep, true, slicePaint);
                if (item.text != null) {
                    canvas.save();
                    // Turning by the slice's middle angle and then drawing at the top puts the
                    // label on the slice's centre line.
                    canvas.rotate((i + 0.5f) * sweep, cx, cy);
                    // The baseline sits 0.7 of the radius above the centre, for example 70 px for
                    // a 100 px radius; textAlign CENTER centres it on cx.
                    canvas.drawText(item.text, cx, cy - radius * 0.7f, textPaint);
                    canvas.restore();
                }
            }
            canvas.restore();
        }
        if (centerImage != null) {
            // A square of side two thirds of the radius, centred.
            int size = (int) (radius / 3);
            centerImage.setBounds((int) cx - size, (int) cy - size, (int) cx + size, (int) cy + size);
            centerImage.draw(canvas);
        }
        if (cursorImage != null) {
            int half = (int) (radius / 8);
            // Runs from the rim at the top down to half the radius and is a quarter of the radius
            // wide, so it points at the slice stopped under it.
            cursorImage.setBounds((int) cx - half, (int) (cy - radius), (int) cx + half, (int) (cy - radius / 2));
            cursorImage.draw(canvas);
        }
    }
}
