/*
 * Two static switches convert between the scanner's power-of-two format numbers and ZXing's
 * BarcodeFormat; the class is never instantiated. For the thirteen listed formats a round trip
 * gives the number back: getBarcodeFormatId(getBarcodeFormat(32)) returns 32, through EAN_13.
 * Anything outside the table becomes code 128 in both directions. A stored 0 or a combined value
 * such as 3 (CODE_128 plus CODE_39 bits) reads as CODE_128 and is written back as 1.
 */
package es.galrobex.android.presentation.utils;

import com.google.zxing.BarcodeFormat;

/**
 * Maps the barcode format numbers reported by the camera scanner (Play Services Vision
 * Barcode.format) to the ZXing formats used to draw a loyalty card's code, and back. The same
 * numbers are stored in the loyalty card table, so getBarcodeFormatId is the inverse of
 * getBarcodeFormat. Unknown numbers give CODE_128, the default format of a LoyaltyCard.
 */
public class BarcodeUtil {

    // Values of com.google.android.gms.vision.barcode.Barcode format constants
    public static final int FORMAT_CODE_128 = 1;
    public static final int FORMAT_CODE_39 = 2;
    public static final int FORMAT_CODE_93 = 4;
    public static final int FORMAT_CODABAR = 8;
    public static final int FORMAT_DATA_MATRIX = 16;
    public static final int FORMAT_EAN_13 = 32;
    public static final int FORMAT_EAN_8 = 64;
    public static final int FORMAT_ITF = 128;
    public static final int FORMAT_QR_CODE = 256;
    public static final int FORMAT_UPC_A = 512;
    public static final int FORMAT_UPC_E = 1024;
    public static final int FORMAT_PDF417 = 2048;
    public static final int FORMAT_AZTEC = 4096;

    private BarcodeUtil() {
    }

    /**
     * FORMAT_CODE_128 shares the default branch, so 1, 0, negative numbers and every unlisted
     * number give CODE_128.
     */
    public static BarcodeFormat getBarcodeFormat(int formatId) {
        switch (formatId) {
            case FORMAT_CODE_39:
                return BarcodeFormat.CODE_39;
            case FORMAT_CODE_93:
                return BarcodeFormat.CODE_93;
            case FORMAT_CODABAR:
                return BarcodeFormat.CODABAR;
            case FORMAT_DATA_MATRIX:
                return BarcodeFormat.DATA_MATRIX;
            case FORMAT_EAN_13:
                return BarcodeFormat.EAN_13;
            case FORMAT_EAN_8:
                return BarcodeFormat.EAN_8;
            case FORMAT_ITF:
                return BarcodeFormat.ITF;
            case FORMAT_QR_CODE:
                return BarcodeFormat.QR_CODE;
            case FORMAT_UPC_A:
                return BarcodeFormat.UPC_A;
            case FORMAT_UPC_E:
                return BarcodeFormat.UPC_E;
            case FORMAT_PDF417:
                return BarcodeFormat.PDF_417;
            case FORMAT_AZTEC:
                return BarcodeFormat.AZTEC;
            case FORMAT_CODE_128:
            default:
                return BarcodeFormat.CODE_128;
        }
    }

    /**
     * Null gives CODE_128's number. The default branch does the same for ZXing formats that have
     * no constant here, such as MAXICODE or RSS_14, so they are stored as 1.
     */
    public static int getBarcodeFormatId(BarcodeFormat format) {
        if (format == null) {
            return FORMAT_CODE_128;
        }
        switch (format) {
            case CODE_39:
                return FORMAT_CODE_39;
            case CODE_93:
                return FORMAT_CODE_93;
            case CODABAR:
                return FORMAT_CODABAR;
            case DATA_MATRIX:
                return FORMAT_DATA_MATRIX;
            case EAN_13:
                return FORMAT_EAN_13;
            case EAN_8:
                return FORMAT_EAN_8;
            case ITF:
                return FORMAT_ITF;
            case QR_CODE:
                return FORMAT_QR_CODE;
            case UPC_A:
                return FORMAT_UPC_A;
            case UPC_E:
                return FORMAT_UPC_E;
            case PDF_417:
                return FORMAT_PDF417;
            case AZTEC:
                return FORMAT_AZTEC;
            default:
                return FORMAT_CODE_128;
        }
    }
}
