/*
 * Edits a list of products in place. Each row shows a product's name in an editable field next to
 * a checkbox and a remove control. Typing writes the name back to the product through the holder's
 * text watcher. Checking or removing takes the product out of the list and reports it to the
 * ProductListener. The adapter keeps no copy, so getList returns the live list with every edit
 * applied.
 */
package es.galrobex.android.presentation.ui.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import es.galrobex.android.R;
import es.galrobex.android.data.persistence.db.realm.ProductEntity;
import es.galrobex.android.presentation.listener.ProductListener;

import java.util.List;

public class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private List<ProductEntity> mProductList;
  private ProductListener mProductListener;

  public class CustomTextWatcher implements TextWatcher {

    /**
     * The row index the watcher writes to. Every bind resets it, because a recycled holder keeps
     * its watcher.
     */
    private int position;

    private CustomTextWatcher() {
    }

    public void updatePosition(int position) {
      this.position = position;
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Writes straight into the list entry, so a typed name is kept without any separate save step.
     */
    @Override public void afterTextChanged(Editable s) {
      mProductList.get(position).setName(s.toString());
    }
  }

  public static class ViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.checkbox) public CheckBox checkBox;

    @BindView(R.id.product) public EditText productView;

    @BindView(R.id.remove_product) public View removeView;

    public CustomTextWatcher textWatcher;

    /**
     * Each holder gets one watcher, attached once here. Attaching it in onBindViewHolder would
     * stack watchers on recycled rows.
     */
    public ViewHolder(View itemView, CustomTextWatcher textWatcher) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      this.textWatcher = textWatcher;
      productView.addTextChangedListener(textWatcher);
    }
  }

  public ProductListAdapter(List<ProductEntity> mProductList, ProductListener pl) {
    this.mProductList = mProductList;
    this.mProductListener = pl;
  }

  @Override public int getItemCount() {
    return mProductList.size();
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
    final ProductEntity product = mProductList.get(holder.getAdapterPosition());

    ViewHolder vh = (ViewHolder) holder;
    Context context = vh.productView.getContext();

    // The position is updated before setText. setText fires afterTextChanged, which then writes
    // the shown name back to this same product rather than to the row's previous one.
    vh.textWatcher.updatePosition(holder.getAdapterPosition());

    vh.productView.setText(product.getName());

    if (product.isChecked()) vh.productView.setTextColor(ContextCompat.getColor(context, R.color.gray));

    vh.checkBox.setChecked(product.isChecked());
    vh.checkBox.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Checking and unchecking both remove the product from this list. The listener receives
        // the product with its new checked state.
        boolean checked = ((CheckBox) v).isChecked();
        product.setChecked(checked);
        mProductList.remove(product);
        notifyItemRemoved(holder.getAdapterPosition());
        notifyDataSetChanged();
        mProductListener.onProductChecked(product);
      }
    });

    vh.removeView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The removed product is dropped from the list, and the listener is told only that a
        // removal happened.
        mProductList.remove(product);
        notifyItemRemoved(holder.getAdapterPosition());
        notifyDataSetChanged();
        mProductListener.onProductRemoved();
      }
    });
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
    View itemView =
        LayoutInflater.from(parent.getContext()).inflate(R.layout.view_product_list_item, parent, false);

    return new ViewHolder(itemView, new CustomTextWatcher());
  }

  /**
   * Appends to the end of the list and notifies an insert at the new last index.
   */
  public void addProduct(ProductEntity product) {
    mProductList.add(product);
    notifyItemInserted(mProductList.size() - 1);
  }

  public boolean isEmpty() {
    return mProductList.isEmpty();
  }

  /**
   * Clears the shared list itself, so any caller holding it from getList sees it empty as well.
   */
  public void clear() {
    mProductList.clear();
    notifyDataSetChanged();
  }

  public List<ProductEntity> getList() {
    return mProductList;
  }
}
