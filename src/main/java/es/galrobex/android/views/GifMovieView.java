/*
 * Plays a GIF decoded with android.graphics.Movie, scaled down to fit the measured space and
 * centered. The frame time is uptime since startTime modulo the duration, and each draw posts the
 * next redraw while visible. Unless stopped is true, playback holds after one pass: when the time
 * wraps, loopRestarted turns restart on, and the next draw repeats the current frame without
 * scheduling another. setRestart(false) resumes from the held frame by moving startTime back by
 * currentTime. With stopped true, it loops indefinitely.
 */
package es.galrobex.android.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import es.galrobex.android.R;

public class GifMovieView extends View {
    private Movie    movie;
    private int      currentTime  = 0;
    private boolean  started      = false;
    private boolean  loopRestarted      = false;
    private int      lastFrameTime;
    private long     startTime;

    public  boolean  stopped      = false;
    /**
     * When true, onDraw redraws the current frame without advancing. It is volatile, so writes
     * from another thread are seen by the next draw.
     */
    private volatile boolean restart      = false;
    private boolean visible = true;

    private float offsetX;
    private float offsetY;
    private int scaledHeight;
    private int scaledWidth;
    private float scale;
    private int movieResId;

    public final void resetMovie() {
        // Always switches to the fixed loading animation. Layout is requested because the frame
        // size may change; playback time is not reset.
        movieResId = R.drawable.corrientes_gif_loading_animation;
        movie = decodeMovie(movieResId);
        requestLayout();
    }

    private Movie decodeMovie(int resId) {
        InputStream is = getResources().openRawResource(resId);
        // The stream is closed whether or not decoding succeeds, and close errors are ignored. A
        // null Movie makes onDraw draw nothing.
        try {
            return Movie.decodeStream(is);
        } finally {
            try { is.close(); } catch (IOException ignored) { }
        }
    }

    public final void setRestart(boolean r){
        this.restart = r;
        // Passing true holds the current frame. Passing false resumes from it.
        if (r) {
            lastFrameTime = 0;
            started = false;
        }
        if (!r) this.startTime  = SystemClock.uptimeMillis() - currentTime;
        invalidate();
    }

    public GifMovieView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Movie is drawn on a software layer because it does not render on hardware-accelerated
        // canvases.
        this.setLayerType(android.view.View.LAYER_TYPE_SOFTWARE, null);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GifMovieView, defStyle, R.style.GifMovieView);
        // Index 0 is the GIF resource and index 1 the initial restart flag. -1 means no resource,
        // so nothing is decoded.
        movieResId = a.getResourceId(0, -1);
        restart = a.getBoolean(1, false);
        a.recycle();
        if (movieResId!= -1){
            movie = decodeMovie(movieResId);
        }

    }

    public GifMovieView(Context context, AttributeSet attrs)  {
        this(context, attrs, 0);
    }

    public GifMovieView(Context context)  {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only shrinks, never enlarges. For example, a 400x300 GIF with a width limit of 200 gives
        // scaleW 2 and scaleH 1, so scale is 0.5 and the size is 200x150.
        if (movie != null) {
            int gifWidth = movie.width();
            int gifHeight = movie.height();
            float scaleW = 1.0f, scaleH = 1.0f;
            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
                if (gifWidth > maxWidth) scaleW = (float)gifWidth / maxWidth;
            }
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
                if (gifHeight > maxHeight) scaleH = (float)gifHeight / maxHeight;
            }
            scale = 1.0f / Math.max(scaleW, scaleH);
            this.scaledWidth = (int)(gifWidth * scale);
            this.scaledHeight = (int)(gifHeight * scale);
            setMeasuredDimension(this.scaledWidth, this.scaledHeight);
        } else {
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Centers the scaled frame inside whatever size the parent finally granted.
        this.offsetX = (getWidth() - scaledWidth) / 2.0f;
        this.offsetY = (getHeight() - scaledHeight) / 2.0f;
        visible = getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            // couldn't load the GIF, don't draw anything
        } else if (!stopped && (restart || loopRestarted)) {
            loopRestarted = false;
            restart = true;
            lastFrameTime = 0;
            drawFrame(canvas);
        } else {
            long now = android.os.SystemClock.uptimeMillis();

            // A value of 0 means playback has never started, so the clock starts now.
            if (startTime == 0) {
                startTime = now;
            }

            if (movie != null) {
                int dur = movie.duration();

                // A zero duration, as with a single frame, is treated as 1000 ms so the modulo
                // does not divide by zero.
                if (dur == 0) {
                    dur = 1000;
                }
                // The first frame keeps lastFrameTime as setRestart left it. After that it holds
                // the previous time, and a smaller new time means the clock wrapped past the end.
                if (!started) {
                    started = true;
                } else {
                    lastFrameTime = currentTime;
                }
                currentTime = (int) ((now - startTime) % dur);
                if (currentTime < lastFrameTime) {
                    loopRestarted = true;
                }

                drawFrame(canvas);
                scheduleRedraw();
            }
        }
    }

    @SuppressLint("NewApi")
    private void scheduleRedraw()
    {
        // Nothing is scheduled while hidden. The visibility callbacks below restart the loop when
        // the view shows again.
        if (visible) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
                this.postInvalidateOnAnimation();
            else
                this.invalidate();
        }
    }

    private void drawFrame(Canvas canvas){
        movie.setTime(currentTime);
        // The canvas is scaled, so the offsets are divided by scale to land in view pixels.
        // Restoring keeps the scale from affecting later drawing.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.scale(scale, scale);
        movie.draw(canvas, offsetX / scale, offsetY / scale);
        canvas.restore();
    }

    @SuppressLint("NewApi")
    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // Each of the three visibility sources overwrites the same flag, so the latest event wins.
        this.visible = screenState == View.SCREEN_STATE_ON;
        scheduleRedraw();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onVisibilityChanged(View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);
        this.visible = visibility == View.VISIBLE;
        scheduleRedraw();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility)
    {
        super.onWindowVisibilityChanged(visibility);
        this.visible = visibility == View.VISIBLE;
        scheduleRedraw();
    }
}
