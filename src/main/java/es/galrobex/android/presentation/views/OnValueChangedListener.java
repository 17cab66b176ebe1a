/*
 * Callback that reports a page index when a tracked value changes.
 */
package es.galrobex.android.presentation.views;

public interface OnValueChangedListener {
    void onValueChanged(int pageIndex);
}
