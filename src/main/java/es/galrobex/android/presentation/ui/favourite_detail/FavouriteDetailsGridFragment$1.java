package es.galrobex.android.presentation.ui.favourite_detail;

import android.content.DialogInterface;

/**
 * Dialog button listener that only closes the dialog and changes nothing else.
 */
public class FavouriteDetailsGridFragment$1 implements DialogInterface.OnClickListener {
  public FavouriteDetailsGridFragment$1(FavouriteDetailsGridFragment _this) {
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
