/*
 * An ImageView that shifts itself against device tilt from the accelerometer. The first reading is
 * the baseline, and the target offset is the tilt change times sensitivity. Each sensor event
 * moves the offset at most one pixel toward that target, and onDraw applies the offset as a
 * translation. initSensor must run before startListening or stopListening.
 */
package es.galrobex.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ParallaxView extends ImageView implements SensorEventListener {
    private SensorManager sensorManager;
    private Sensor sensor;
    private float tiltX, tiltY;
    /**
     * Boxed so that null means no reading yet.
     */
    private Float initialX, initialY, lastX, lastY;
    private float sensitivity = 3;
    /**
     * 0 equals SensorManager.SENSOR_DELAY_FASTEST.
     */
    private int sensorDelay = 0;
    private int stepSize = 1;
    private float tolerance = 0;
    private float offsetX = 0;
    private float offsetY = 0;

    public ParallaxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ParallaxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParallaxView(Context context) {
        super(context);
    }

    public final void initSensor() {
        sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setTranslationX(offsetX);
        setTranslationY(offsetY);
        // Invalidating on every draw keeps the view redrawing, so translation picks up the latest
        // offsets.
        invalidate();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            tiltX = event.values[0];
            tiltY = -event.values[1];
            if (initialX == null) {
                initialX = tiltX;
                initialY = tiltY;
            }
            boolean change = false;
            // The first event always counts. With tolerance 0, any change counts.
            if (lastX == null || (tiltX > lastX + tolerance || tiltX < lastX - tolerance || (tiltY > lastY + tolerance || tiltY < lastY - tolerance))) {
                change = true;
            }
            if (change) {
                // For example, initialX 0 and tiltX -2 give target 6. offsetX then climbs by 1 per
                // event and stops at 5, within stepSize of the target.
                int left = (int) ((initialX - tiltX) * sensitivity);
                int top = (int) ((initialY - tiltY) * sensitivity);
                if (offsetX + stepSize < left) {
                    offsetX = offsetX + 1;
                } else if (offsetX - stepSize > left) {
                    offsetX = offsetX - 1;
                }
                if (offsetY + stepSize < top) {
                    offsetY = offsetY + 1;
                } else if (offsetY - stepSize > top) {
                    offsetY = offsetY - 1;
                }

                lastX = tiltX;
                lastY = tiltY;
            }
        }
    }

    public final void startListening() {
        sensorManager.registerListener(this, sensor,
                sensorDelay);
    }

    public final void stopListening() {
        sensorManager.unregisterListener(this);
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
