/*
 * Loyalty card held as plain fields with getters and setters and no Gson mapping, carrying a code,
 * the ZXing barcode format for that code, a name, an image URL and a retailer id.
 */
package es.galrobex.android.data.jsonmodel;

import com.google.zxing.BarcodeFormat;

import java.io.Serializable;

public class LoyaltyCard implements Serializable {
    /**
     * Id of this loyalty card.
     */
    private Long mId;
    private String mCode;
    private String mName;
    private String mImageUrl;
    private String mRetailerId;

    /**
     * Cards use CODE_128 unless setCodeFormat picks another format.
     */
    private BarcodeFormat mCodeFormat = BarcodeFormat.CODE_128;

    public LoyaltyCard() {
    }

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        mCode = code;
    }

    public BarcodeFormat getCodeFormat() {
        return mCodeFormat;
    }

    public void setCodeFormat(BarcodeFormat codeFormat) {
        mCodeFormat = codeFormat;
    }

    /**
     * Returns null until setId is called, because the field is a boxed Long that starts unset.
     */
    public Long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * A card with no retailer id reports "custom" instead of null, so this getter never returns
     * null.
     */
    public String getRetailerId() {
        return mRetailerId == null ? "custom" : mRetailerId;
    }

    public void setRetailerId(String retailerId) {
        mRetailerId = retailerId;
    }

}
