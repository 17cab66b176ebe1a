/*
 * Draws a barcode for a string with ZXing on a background thread and shows it in an ImageView on
 * the main thread. The size is read from the view's measured size when the task is built, so the
 * view should already be laid out by then. The writer's bit matrix is copied pixel by pixel into
 * an ARGB bitmap.
 */
package es.galrobex.android.data.tasks;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;

public class GenerateBarcodeTask extends AsyncTask<Void, Bitmap, Bitmap> {

    private String mCode;

    private BarcodeFormat mCodeFormat;

    private ImageView mCodeImageView;

    private int mCodeWidth, mCodeHeight;

    public GenerateBarcodeTask(String code, BarcodeFormat codeFormat, ImageView barcodeImageView) {
        mCode = code;
        mCodeFormat = codeFormat;
        mCodeImageView = barcodeImageView;

        // Each side is the measured size divided by 1.2, so a view measured 600 by 240 gives a 500
        // by 200 request. An unmeasured view gives 0 for both.
        mCodeWidth = (int) (mCodeImageView.getMeasuredWidth() / 1.2);
        mCodeHeight = (int) (mCodeImageView.getMeasuredHeight() / 1.2);
    }

    /**
     * Pixels are filled row-major at y * width + x, so with width 300 the module at (5, 2) goes to
     * index 605. Set modules become black and clear ones transparent, so the view background shows
     * through.
     */
    private Bitmap createBitmap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();

        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.TRANSPARENT;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private Bitmap getBitmapCode(String value, int width, int height) throws WriterException {
        MultiFormatWriter writer = new MultiFormatWriter();

        BitMatrix bitMatrix = writer.encode(value, mCodeFormat, width, height);

        return createBitmap(bitMatrix);
    }

    /**
     * Returns null when ZXing cannot encode the value in the chosen format.
     */
    public Bitmap generateBarcode() {
        Bitmap barcodeBitmap = null;
        try {
            barcodeBitmap = getBitmapCode(mCode, mCodeWidth, mCodeHeight);
        } catch (WriterException e) {
            // the barcode stays null and nothing is shown
        }
        return barcodeBitmap;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        return generateBarcode();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected void onPostExecute(Bitmap barcodeBitmap) {
        // A null result leaves whatever image the view already had.
        if (barcodeBitmap != null)
            mCodeImageView.setImageBitmap(barcodeBitmap);
        super.onPostExecute(barcodeBitmap);
    }
}
