/*
 * Callback contract for three deep-link outcomes: received, invalid (with its host string), or
 * failed.
 */
package es.galrobex.android.presentation.listener;

public interface DeepLinkListener {
    void onDeepLinkReceived();
    void onInvalidDeepLinkReceived(String host);
    void onDeepLinkFailed();
}
