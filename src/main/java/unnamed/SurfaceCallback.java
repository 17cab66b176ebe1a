package unnamed;

import android.view.SurfaceHolder;

import es.galrobex.android.ui.activities.CodeReaderActivity;

/** Starts the reader's camera once its preview surface exists and stops it when it goes. */
public class SurfaceCallback implements SurfaceHolder.Callback {
    private final CodeReaderActivity activity;

    public SurfaceCallback(CodeReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        CodeReaderActivity.startCamera(activity);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        CodeReaderActivity.getCameraSource(activity).stop();
    }
}
