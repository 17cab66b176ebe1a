/*
 * Looks up the six views of LoyaltyCardDetailActivity by id and stores them in its public fields;
 * unbind clears them again.
 */
package es.galrobex.android.presentation.ui.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import es.galrobex.android.R;

@SuppressWarnings("UnusedDeclaration")
public class LoyaltyCardDetailActivity_ViewBinding implements Unbinder {
    private LoyaltyCardDetailActivity target;

    @UiThread
    public LoyaltyCardDetailActivity_ViewBinding(LoyaltyCardDetailActivity target) {
        // With only the activity given, lookup starts at the window's decor view, so the content
        // view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LoyaltyCardDetailActivity_ViewBinding(LoyaltyCardDetailActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails when an id is missing or the view has another type; the
        // string names the field in that error.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mLogo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'mLogo'", ImageView.class);
        target.mNameFirstChar = Utils.findRequiredViewAsType(source, R.id.first_char, "field 'mNameFirstChar'", TextView.class);
        target.mCode = Utils.findRequiredViewAsType(source, R.id.code, "field 'mCode'", ImageView.class);
        target.mCodeId = Utils.findRequiredViewAsType(source, R.id.code_id, "field 'mCodeId'", TextView.class);
        target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LoyaltyCardDetailActivity target = this.target;
        // A second unbind throws; target is cleared first so this binding no longer holds the
        // activity.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mLogo = null;
        target.mNameFirstChar = null;
        target.mCode = null;
        target.mCodeId = null;
        target.mName = null;
    }
}
