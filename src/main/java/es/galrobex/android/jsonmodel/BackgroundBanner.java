package es.galrobex.android.jsonmodel;

import java.io.Serializable;

import unnamed.eed;

/**
 * Both fields have getters only; the image is picked per language through Translations.getText.
 */
public class BackgroundBanner implements Serializable {
    @eed(a = "background_size")
    String mBackgroundSize;

    @eed(a = "image")
    Translations mImageTranslation;

    public String getBackgroundSize() {
        return mBackgroundSize;
    }

    public Translations getImageTranslation() {
        return mImageTranslation;
    }
}
