package es.galrobex.android.ui.custom;

import android.content.Context;
import android.support.v7.app.AppCompatViewInflater;
import android.util.AttributeSet;
import android.view.View;

import java.lang.reflect.Constructor;

/**
 * The older layer's screens run on the support library (android.support.*) while the app's
 * resources also carry AndroidX and Material, whose same-named library layouts (the action bar
 * decor, the snackbar, the text field icons) name AndroidX view classes. The older screens' theme
 * (OldLayerTheme, attribute viewInflaterClass) installs this inflater, which builds the support
 * library's own class for such a view.
 */
public class SupportViewInflater extends AppCompatViewInflater {

    private static final String[][] PACKAGES = {
            {"androidx.appcompat.widget.", "android.support.v7.widget."},
            {"androidx.appcompat.view.menu.", "android.support.v7.view.menu."},
            {"androidx.recyclerview.widget.", "android.support.v7.widget."},
            {"androidx.core.widget.", "android.support.v4.widget."},
            {"com.google.android.material.snackbar.", "android.support.design.internal."},
            {"com.google.android.material.internal.", "android.support.design.internal."},
    };

    @Override
    protected View createView(Context context, String name, AttributeSet attrs) {
        for (String[] pair : PACKAGES) {
            if (name.startsWith(pair[0])) {
                try {
                    Constructor<? extends View> constructor = Class.forName(pair[1] + name.substring(pair[0].length()))
                            .asSubclass(View.class).getConstructor(Context.class, AttributeSet.class);
                    return constructor.newInstance(context, attrs);
                } catch (ReflectiveOperationException e) {
                    return null;
                }
            }
        }
        return null;
    }
}
