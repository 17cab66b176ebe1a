/*
 * Connects LoginActivity's view fields and click handlers to the inflated layout, and can later
 * undo that. The constructor looks up each required view by id, assigns the three view fields on
 * the activity, and attaches DebouncingOnClickListeners that call the matching handler. It keeps
 * its own references to the clicked views so that unbind can detach their listeners. unbind clears
 * the target first, so a second call throws.
 */
package es.galrobex.android.presentation.ui.activities;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import es.galrobex.android.R;

public class LoginActivity_ViewBinding implements Unbinder {

    /**
     * Set in the constructor and nulled by unbind, which checks it to detect a repeated unbind.
     */
    private LoginActivity target;
    private View skipButtonView;
    private View facebookButtonView;
    private View googleButtonView;
    private View termsView;
    private View privacyView;

    /**
     * Searches from the window's decor view, so the content view must already be set;
     * LoginActivity binds right after setContentView.
     */
    @UiThread
    public LoginActivity_ViewBinding(LoginActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LoginActivity_ViewBinding(final LoginActivity activity, View source) {
        this.target = activity;

        // The description string names the field or method the view is bound for.
        activity.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        View view;
        view = Utils.findRequiredView(source, R.id.skip_button, "field 'mSkipButton' and method 'onSkipClick'");
        activity.mSkipButton = view;
        this.skipButtonView = view;
        // Debouncing listeners ignore rapid repeat clicks, so a double tap fires the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.onSkipClick();
            }
        });
        activity.mLogo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'mLogo'", ImageView.class);
        // The Facebook, Google, terms and privacy views get only listeners; LoginActivity has no
        // fields for them.
        view = Utils.findRequiredView(source, R.id.facebook_button, "method 'onFacebookClick'");
        this.facebookButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.onFacebookClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.google_button, "method 'onGoogleClick'");
        this.googleButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.onGoogleClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.terms, "method 'onTermsClick'");
        this.termsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.onTermsClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.privacy, "method 'onPrivacyClick'");
        this.privacyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.onPrivacyClick();
            }
        });
    }

    /**
     * Clears the activity's three view fields and removes each listener this binding attached.
     */
    @Override
    @CallSuper
    public void unbind() {
        LoginActivity target = this.target;

        // The target is nulled before anything else, so a repeat call throws instead of clearing
        // twice.
        if (target== null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mSkipButton = null;
        target.mLogo = null;


        this.skipButtonView.setOnClickListener(null);
        this.skipButtonView = null;

        this.facebookButtonView.setOnClickListener(null);
        this.facebookButtonView = null;

        this.googleButtonView.setOnClickListener(null);
        this.googleButtonView = null;

        this.termsView.setOnClickListener(null);
        this.termsView = null;

        this.privacyView.setOnClickListener(null);
        this.privacyView = null;
    }
}
