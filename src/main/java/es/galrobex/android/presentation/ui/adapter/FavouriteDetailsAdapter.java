/*
 * Shows a list of favourite brochures as grid cells and opens the brochure viewer when a cell is
 * tapped. onCreateViewHolder inflates a cell, and its ViewHolder binds the child views.
 * onBindViewHolder then fills that cell from the FavouriteBrochure at the given position,
 * including the overlay, dates, distance and cover image. The list is held by reference, and
 * updateList swaps it without notifying the view, so a refresh is left to the caller.
 */
package es.galrobex.android.presentation.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import es.galrobex.android.R;
import es.galrobex.android.data.helper.BrochureHelper;
import es.galrobex.android.data.helper.Helper;
import es.galrobex.android.domain.entities.Brochure;
import es.galrobex.android.domain.entities.FavouriteBrochure;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class FavouriteDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Read directly by getItemCount and onBindViewHolder, so it must be non-null before the first
   * layout pass.
   */
  private List<FavouriteBrochure> mBrochureList;
  private Activity mActivity;

  public FavouriteDetailsAdapter(Activity activity, List<FavouriteBrochure> brochureList) {
    mActivity = activity;
    mBrochureList = brochureList;
  }

  @Override public int getItemCount() {
    return mBrochureList.size();
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
    final ViewHolder viewHolder = (ViewHolder) holder;

    final FavouriteBrochure brochure = mBrochureList.get(i);

    // The listener captures this position's brochure, and rebinding a recycled cell replaces the
    // listener, so a tap opens the brochure the cell currently shows.
    viewHolder.brochureContainer.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        String id = brochure.getId();
        int page = brochure.getPage();
        double latitude = brochure.getLatitude();
        double longitude = brochure.getLongitude();

        String coverUrl = brochure.getCoverUrl();
        // The viewer is opened at the saved page and location, with the favourites source and the
        // cover URL passed as its preview.
        BrochureHelper.Builder builder =
            BrochureHelper.initViewer(id, Brochure.Source.FAVOURITES).setLocation(latitude, longitude);
        builder.setPreviewUrl(coverUrl);
        builder.setPage(page);
        builder.view(mActivity);
      }
    });

    String status = brochure.getStatus();
    View overlay = viewHolder.textOverlay;
    // The status must be non-null here. Only the exact value "UNREAD" shows the overlay and every
    // other value hides it, so a recycled cell never keeps a stale overlay.
    if (status.equals("UNREAD"))
      overlay.setVisibility(View.VISIBLE);
    else
      overlay.setVisibility(View.GONE);

    String distance = brochure.getDistance();
    String imageUrl = brochure.getCoverUrl();
    String name = brochure.getRetailerName();

    // Stays at the current time when the end date is null or fails to parse, so the validity span
    // below always gets a value.
    Date dateUntil = new Date();
    try {
      String d = brochure.getDateUntil();
      if (d != null) dateUntil = Helper.getNewDateFormat(Helper.DATE_FORMAT_DATABASE).parse(d);
    } catch (ParseException e) {
      e.printStackTrace();
    }

    // Any failure, a null start date included, leaves the start at now. For example, a missing
    // start and an end ten days away give a span from now to that end.
    Date dateFrom = new Date();
    try {
      String d = brochure.getDateFrom();
      dateFrom = Helper.getNewDateFormat(Helper.DATE_FORMAT_DATABASE).parse(d);
    } catch (Exception ignore) {
    }

    // Every bind writes the cell's text, even without a retailer name, so a recycled view never
    // keeps what it showed before.
    if (viewHolder.title != null) {
      viewHolder.title.setText(name);
      viewHolder.distance.setText(distance);
      viewHolder.validity.setText(
          Helper.getDaysValidSpan(dateFrom.getTime(), dateUntil.getTime(), viewHolder.validity.getResources()));

      // With a null URL no load starts, and the image view keeps whatever it showed last.
      if (imageUrl != null) {
        Picasso.get().load(imageUrl).into(viewHolder.image, new Callback() {
          @Override public void onSuccess() {
            // The content description marks a finished load, while an error leaves it unchanged.
            viewHolder.image.setContentDescription("Loaded");
          }

          @Override public void onError(Exception e) {

          }
        });
      }
    }
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
    View itemView =
        LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_alert_brochure_item, parent, false);

    return new ViewHolder(itemView);
  }

  public static class ViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.brochure_container) public View brochureContainer;

    @BindView(R.id.title) public TextView title;

    @BindView(R.id.image) public ImageView image;

    @BindView(R.id.image_overlay_text) public View textOverlay;

    @BindView(R.id.validity) public TextView validity;

    @BindView(R.id.distance) public TextView distance;

    @BindView(R.id.distanceLayout) public View distanceLayout;

    /**
     * Binding in the constructor fills each holder's fields once, when its view is inflated,
     * rather than on every bind.
     */
    public ViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }
  }

  public void updateList(List<FavouriteBrochure> brochures) {
    this.mBrochureList = brochures;
  }
}
