/*
 * Single no-argument callback that implementers receive when onCountryChanged is invoked.
 */
package es.galrobex.android.presentation.listener;

public interface CountryChangedListener {
    void onCountryChanged();
}
