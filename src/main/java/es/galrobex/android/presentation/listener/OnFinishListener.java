/*
 * Single no-argument callback, onFinished, that implementers receive when completion is signalled.
 */
package es.galrobex.android.presentation.listener;

public interface OnFinishListener {

    void onFinished();
}
