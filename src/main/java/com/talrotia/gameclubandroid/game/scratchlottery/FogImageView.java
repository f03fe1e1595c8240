/*
 * Scratch-card view that draws a background bitmap under an off-screen copy of a fog bitmap.
 * Finger moves add discs to a Path, and onDraw erases that path from the copy with CLEAR mode.
 * Each draw compares the copy with a snapshot of the untouched fog; once at least half the pixels
 * differ, the whole fog is cleared and delegate.finishGame runs. bgImage and fogImage must be set
 * before the first draw, which runs init. reload starts a new round only after one has finished.
 */
package com.talrotia.gameclubandroid.game.scratchlottery;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.talrotia.gameclubandroid.R;

/**
 * 刮刮樂遊戲控制中心
 * 從這裡將遊戲刮除的一瞬間推向delegate
 * 決定遊戲是否結束
 */
public class FogImageView extends AppCompatImageView {
    private TypedArray fogAttributes = null;
    /**
     * Off-screen ARGB bitmap holding the fog with its scratched areas cleared; fogCanvas draws
     * into it.
     */
    private Bitmap dstImage = null;
    public Bitmap fogImage = null, bgImage = null;
    private Canvas fogCanvas = null;
    private Paint paint, paintOver;
    private Path path;
    private int viewWidth = 0, viewHeight = 0;
    /**
     * Row-major snapshot of the scaled, untouched fog, one int per pixel with stride viewWidth;
     * for example, 1080x1920 gives 2,073,600 entries.
     */
    private int[] fogPixels;
    private Paint defaultPaint = new Paint();
    private boolean initialized = false;
    private long previousTime = 0;
    /**
     * Set once the threshold is hit, which stops further checks and repeat finishGame calls until
     * reload.
     */
    private boolean isRemoveFog = false;

    private TypedArray viewAttributes = null;

    private int bgImageId = 0;
    private String DEBUG_FOG = "DEBUG_FOG";
    public fogImageViewDelegate delegate;

    public FogImageView(Context context) {
        super(context);
    }

    public FogImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FogImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        fogAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.Fog, defStyleAttr, 0);
        viewAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.View, defStyleAttr, 0);
        fogAttributes.recycle();
        viewAttributes.recycle();


    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Setup waits for the first draw, when getWidth is usually already nonzero.
        if (initialized == false) {
            init();
            initialized = true;
        }

        // Checked before the path is drawn, so a full-view rectangle added here clears the fog in
        // this same frame.
        updateOver50Percent();


        //draw bg
        canvas.drawBitmap(bgImage, 0, 0, null);
        //draw bg and fog mixed image
        fogCanvas.drawPath(path, paint);


        // SRC_OVER lets transparent, scratched pixels show the background underneath.
        canvas.drawBitmap(dstImage, 0, 0, paintOver);

        super.onDraw(canvas);
    }

    public void init() {
        DisplayMetrics dm = getResources().getDisplayMetrics();

        viewWidth = dm.widthPixels;
        viewHeight = dm.heightPixels;

        paintOver = new Paint();
        // init leaves the flag false and only onDraw sets it true, so the draw after reload runs
        // init again.
        initialized = false;
        isRemoveFog = false;
        //set porterduff mode to source over
        paintOver.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        try {

            // The screen size is only a fallback while the view has no layout size yet.
            if (getWidth() != 0) {
                viewWidth = getWidth();
                viewHeight = getHeight();
            }

            fogPixels = new int[viewWidth * viewHeight];

            Log.d(DEBUG_FOG, ":M1:" + getMeasuredWidth() + "," + getMeasuredHeight());
            Log.d(DEBUG_FOG, ":M2:" + getWidth() + "," + getHeight());
            Log.d(DEBUG_FOG, ":M3:" + getMaxWidth() + "," + getMaxHeight());

            fogImage = Bitmap.createScaledBitmap(fogImage, viewWidth, viewHeight, false);
            bgImage = Bitmap.createScaledBitmap(bgImage, viewWidth, viewHeight, false);


            // ARGB_8888 keeps an alpha channel, so CLEAR strokes can make pixels fully
            // transparent.
            dstImage = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            if (dstImage != null) {
                fogCanvas = new Canvas(dstImage);
            }

            if (fogImage != null) {
                fogCanvas.drawBitmap(fogImage, 0, 0, paintOver);
            }

            fogImage.getPixels(fogPixels, 0, viewWidth, 0, 0, viewWidth, viewHeight);


            if (dstImage == null) {
                Log.d(DEBUG_FOG, "dstImage is null");
            }
            if (fogImage == null) {
                Log.d(DEBUG_FOG, "fogImage is null");
            }


        } catch (Exception e) {
            // Failures are only logged, and later draws use whatever fields were already set.
            Log.d(DEBUG_FOG, e.getMessage());
        }


        paint = new Paint();

        // CLEAR makes every pixel under the path transparent in dstImage; the default fill style
        // fills each added arc as a disc.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeWidth(80);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        path = new Path();


    }

    private boolean isResourceAvailable() {
        return (fogAttributes != null && fogImage != null);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float onTouchX = event.getX();
        float onTouchY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch resets the path, but earlier erasures stay because they were already
                // drawn into dstImage.
                path.reset();
                path.moveTo(onTouchX, onTouchY);
                invalidate();
                previousTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move adds a circle of radius 60; for example, a touch at (200,300) clears
                // the box 140..260 by 240..360.
                path.addArc(onTouchX - 60, onTouchY - 60, onTouchX + 60, onTouchY + 60, 0, 360);
                invalidate();

                return true;
            default:
                return super.onTouchEvent(event);
        }

        return true;
    }


    /**
     * 判斷此時刮除的面積占整體單位的比例
     *
     * @return 是否大於50%
     */
    private synchronized boolean isOver50Percent() {
        int dstPixels[] = new int[viewWidth * viewHeight];
        dstImage.getPixels(dstPixels, 0, viewWidth, 0, 0, viewWidth, viewHeight);
        float count = 0; //counts pixels that differ from the original fog
        for (int i = 0; i < dstPixels.length; i++) {
            // Any pixel that differs from the snapshot counts, including partly cleared
            // antialiased edges.
            if (dstPixels[i] != fogPixels[i]) { //if a pixel has been scratched
                count++;
            }

        }
        // This is the fraction of changed pixels; for example, 1,036,800 of 2,073,600 gives 0.5,
        // which meets the threshold.
        count = count / (viewWidth * viewHeight);
        Log.d(DEBUG_FOG, "%:" + count);
        if (count >= 0.5) {
            return true;
        } else
            return false;
    }

    private void updateOver50Percent() {
        if (isRemoveFog)
            return;

        if (isOver50Percent()) {
            path.addRect(0, 0, viewWidth, viewHeight, Path.Direction.CW);
            isRemoveFog = true;
            // delegate must be non-null by this point.
            delegate.finishGame();

        }
    }


    public void setfogImage(Bitmap fogimage) {

    }

    /**
     * Set this before the first draw so init scales it; a bitmap set later is drawn unscaled until
     * the next init.
     */
    public void setbgImage(Bitmap bgimage) {
        bgImage = bgimage;
    }


    public void setBgImageResourceId(int id) {
        bgImageId = id;
    }

    /**
     * Starts a new round: init rescales the current fog and copies it back into dstImage. Before
     * the game finishes, only a toast is shown.
     */
    public void reload() {
        if (isRemoveFog) {
            init();
            isRemoveFog = false;
            invalidate();
        } else {
            Toast.makeText(
                    getContext(),
                    "請先完成此遊戲",
                    Toast.LENGTH_LONG
            ).show();
        }
    }
}
