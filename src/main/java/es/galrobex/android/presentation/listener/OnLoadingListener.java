/*
 * Single callback that receives a boolean loading flag, true while loading.
 */
package es.galrobex.android.presentation.listener;

public interface OnLoadingListener {

    void onLoading(boolean isLoading);
}
