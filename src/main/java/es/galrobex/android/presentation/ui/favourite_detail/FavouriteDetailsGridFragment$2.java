package es.galrobex.android.presentation.ui.favourite_detail;

import android.app.Activity;
import android.content.DialogInterface;

import es.galrobex.android.domain.entities.UtilFavourites;

public class FavouriteDetailsGridFragment$2 implements DialogInterface.OnClickListener {
  public final FavouriteDetailsGridFragment fragment;
  public final Activity activity;
  public FavouriteDetailsGridFragment$2(FavouriteDetailsGridFragment _this, Activity activity) {
    this.fragment = _this;
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Marks every brochure of the ticker as read, using the fragment's last load that had rows. Id
    // and type are still null if no such load has arrived.
    UtilFavourites.getInstance().markAllTickerAsRead(activity, FavouriteDetailsGridFragment.getTickerId(fragment), FavouriteDetailsGridFragment.getTickerType(fragment));
    dialog.dismiss();
  }
}
