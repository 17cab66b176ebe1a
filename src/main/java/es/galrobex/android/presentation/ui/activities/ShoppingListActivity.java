/*
 * Edits one shopping list stored in Realm, and creates a new one when no list id arrives. onCreate
 * reads the optional id, sets up the toolbar and both product lists, then loads the stored list
 * into two adapters: one for unchecked products and one for checked products. The ProductListener
 * callbacks move products between the adapters when they are checked or unchecked, and they keep
 * the checked header and its visibility in step. Leaving by back or by the toolbar's up arrow
 * saves the title, both product lists and any text still typed into the add field. The menu can
 * delete the list or share it as plain text.
 */
package es.galrobex.android.presentation.ui.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ShareCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import es.galrobex.android.R;
import es.galrobex.android.data.persistence.db.realm.ListEntity;
import es.galrobex.android.data.persistence.db.realm.ProductEntity;
import es.galrobex.android.presentation.listener.ProductListener;
import es.galrobex.android.presentation.ui.adapter.ProductListAdapter;
import es.galrobex.android.presentation.ui.base.BaseActivity;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class ShoppingListActivity extends BaseActivity implements ProductListener {

    /** Keys */

    public static final String EXTRA_ID = "list_id";

    /** Intents */

    public static Intent buildIntent(@NonNull Context context) {
        return new Intent(context, ShoppingListActivity.class);
    }

    /**
     * The id goes into EXTRA_ID as an int. manageExtras reads it back only when the key is
     * present, so the no-id overload opens an empty list that gets a fresh id on save.
     */
    public static Intent buildIntent(@NonNull Context context, int id) {
        Intent intent = new Intent(context, ShoppingListActivity.class);
        intent.putExtra(EXTRA_ID, id);
        return intent;
    }

    /** Views */

    @BindView(R.id.toolbar)
    public Toolbar mToolbar;
    @BindView(R.id.title)
    public EditText mTitle;
    @BindView(R.id.product_list)
    public RecyclerView mProductListView;
    @BindView(R.id.checked_product_list)
    public RecyclerView mCheckedProductListView;
    @BindView(R.id.add_product)
    public EditText mAddProduct;
    @BindView(R.id.checked_list_layout)
    public LinearLayout mCheckedLayout;
    @BindView(R.id.checked_list_title)
    public TextView mCheckedTitle;

    /** Other */

    private Integer mListId;
    /**
     * Null until initContent finds a stored list with mListId. onBack treats a non-null value as a
     * reason to save, even when every field is empty.
     */
    private ListEntity mListEntity;
    private ProductListAdapter mListAdapter;
    /**
     * Created lazily and may be null. It exists only once a stored list had checked products or a
     * product was first checked.
     */
    private ProductListAdapter mCheckedListAdapter;
    private LinearLayoutManager mListLayoutManager;
    private LinearLayoutManager mCheckedListLayoutManager;
    /**
     * Held open for the activity's lifetime because the adapters show managed objects read through
     * it in initContent. It is null when no list id was given, since only initContent opens it.
     */
    private Realm mRealm;

    @Override
    public void onDestroy() {
        if (mRealm != null) {
            // Closed here, after the adapters stop being used, since managed Realm objects become
            // unusable once their instance is closed.
            mRealm.close();
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Runs before super, which finishes the activity, so the save runs while the views still
        // hold the edits.
        onBack();

        super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shopping_list);
        // Binds the annotated view fields before any init method touches them.
        ButterKnife.bind(this);

        // Order matters here. manageExtras sets mListId, which initContent reads. initViews puts
        // an empty adapter on the product list, and initContent replaces it when a stored list is
        // found.
        manageExtras();
        initToolbar();
        initViews();
        initContent();
    }

    /* Menu */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.shopping_list_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete:
                showDeleteDialog();
                break;

            case R.id.share:
                // Show share menu.
                shareList();
                break;

            default:
                // 'home' selected or unhandled
        }

        // Every item still goes to super, including delete and share after they are handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes the toolbar arrow through onBackPressed so it saves exactly as the hardware back
        // key does.
        onBackPressed();

        return true;
    }

    /* Product actions listener */

    @Override
    public void onProductChecked(ProductEntity productEntity) {
        // isChecked already holds the new state here. A checked product goes to the checked
        // adapter, which is created on first use, and an unchecked one goes back to the main
        // adapter.
        if (productEntity.isChecked()) {
            addCheckedProduct(productEntity);
        }
        else {
            mListAdapter.addProduct(productEntity);
        }

        int itemsCount = mCheckedListAdapter.getItemCount();

        // The header comes from a plurals resource with the count as both quantity and format
        // argument. For example, 3 checked products selects the plural form and fills in 3.
        mCheckedTitle.setText(getResources().getQuantityString(R.plurals.checked_products, itemsCount, itemsCount));

        // Hidden at zero so an empty header never shows, and made visible again as soon as one
        // product is checked.
        if (mCheckedListAdapter.isEmpty()) {
            mCheckedLayout.setVisibility(View.GONE);
        }
        else {
            if (mCheckedLayout.getVisibility() != View.VISIBLE) {
                mCheckedLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onProductRemoved() {
        // Null when no product was ever checked, in which case there is no checked section to
        // update.
        if (mCheckedListAdapter != null) {
            if (mCheckedListAdapter.isEmpty()) {
                mCheckedLayout.setVisibility(View.GONE);
            }

            int itemsCount = mCheckedListAdapter.getItemCount();

            mCheckedTitle.setText(getResources().getQuantityString(R.plurals.checked_products, itemsCount, itemsCount));
        }
    }

    /* Private methods */

    private void addCheckedProduct(ProductEntity product) {
        // Lists that opened with no checked products get this adapter here, starting from an empty
        // ArrayList.
        if (mCheckedListAdapter == null) {
            mCheckedListAdapter = new ProductListAdapter(new ArrayList<>(), this);
            mCheckedProductListView.setAdapter(mCheckedListAdapter);
        }

        mCheckedListAdapter.addProduct(product);
    }

    private void deleteList() {
        // A list that was never saved has no stored row, so only finish is needed.
        if (mListId != null) {
            Realm realm = Realm.getDefaultInstance();

            // The delete runs on Realm's background thread, and finish follows at once without
            // waiting for it.
            realm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    ListEntity listEntity = realm.where(ListEntity.class).equalTo("id", mListId).findFirst();
                    if (listEntity != null) {
                        listEntity.deleteFromRealm();
                    }
                }
            });
            realm.close();
        }

        finish();
    }

    private void initAddProduct() {
        mAddProduct.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // The text is trimmed, so whitespace-only input adds nothing but is still cleared
                // below.
                String text = mAddProduct.getText().toString().trim();

                if (!text.isEmpty()) {
                    ProductEntity entity = new ProductEntity(text);

                    mListAdapter.addProduct(entity);
                }

                mAddProduct.setText(null);

                // Returning false leaves the action unconsumed, so the keyboard's default handling
                // still runs after the product is added.
                return false;
            }
        });
    }

    private void initContent() {
        if (mListId != null) {
            Realm realm = Realm.getDefaultInstance();
            mRealm = realm;

            // Runs synchronously on the UI thread, so the title and adapters are set before
            // onCreate returns.
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    mListEntity = realm.where(ListEntity.class).equalTo("id", mListId).findFirst();

                    if (mListEntity != null) {
                        mTitle.setText(mListEntity.getName());

                        // Both adapters get lists taken straight from the managed entity, which is
                        // why mRealm stays open.
                        mListAdapter = new ProductListAdapter(mListEntity.getUncheckedProductList(), ShoppingListActivity.this);
                        mProductListView.setAdapter(mListAdapter);

                        List<ProductEntity> checkedList = mListEntity.getCheckedProductList();

                        // With no checked products, the checked section is left untouched and
                        // mCheckedListAdapter stays null.
                        if (checkedList != null && !checkedList.isEmpty()) {
                            int itemsCount = checkedList.size();

                            mCheckedTitle.setText(getResources().getQuantityString(R.plurals.checked_products, itemsCount, itemsCount));

                            mCheckedLayout.setVisibility(View.VISIBLE);

                            mCheckedListAdapter = new ProductListAdapter(checkedList, ShoppingListActivity.this);
                            mCheckedProductListView.setAdapter(mCheckedListAdapter);
                        }
                    }
                }
            });
        }
    }

    private void initRecyclerViews() {
        // Each RecyclerView gets its own LinearLayoutManager, since one layout manager cannot be
        // attached to two RecyclerViews.
        mListLayoutManager = new LinearLayoutManager(this);
        mCheckedListLayoutManager = new LinearLayoutManager(this);

        mProductListView.setHasFixedSize(false);
        mProductListView.setNestedScrollingEnabled(false);
        mProductListView.setLayoutManager(mListLayoutManager);

        mCheckedProductListView.setHasFixedSize(false);
        mCheckedProductListView.setNestedScrollingEnabled(false);
        mCheckedProductListView.setLayoutManager(mCheckedListLayoutManager);

        // Always true here because initContent runs later. The empty adapter lets a new list
        // accept products at once.
        if (mListAdapter == null) {
            mListAdapter = new ProductListAdapter(new ArrayList<>(), this);
            mProductListView.setAdapter(mListAdapter);
        }
    }

    private void initToolbar() {
        // The back icon is set on both the toolbar and the action bar's up indicator. The bar's
        // title is hidden because the editable title field stands in for it.
        mToolbar.setNavigationIcon(R.drawable.ico_toolbar_back);
        setSupportActionBar(mToolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ico_toolbar_back);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    private void initViews() {
        initRecyclerViews();
        initAddProduct();
    }

    private void manageExtras() {
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            if (extras.containsKey(EXTRA_ID)) {
                // The key check keeps mListId null, rather than getInt's default of 0, when no id
                // was sent.
                mListId = extras.getInt(EXTRA_ID);
            }
        }
    }

    private void onBack() {
        // A missing adapter, a null list and an empty list all count as empty.
        boolean listEmpty = mListAdapter == null || mListAdapter.getList() == null || mListAdapter.getList().isEmpty();

        // Saves when the list already exists, so cleared edits overwrite it, or when anything was
        // typed. A new list left blank is not stored.
        if (mListEntity != null || !listEmpty || !mTitle.getText().toString().trim().isEmpty() || !mAddProduct.getText().toString().trim().isEmpty()) {
            saveList();
        }
    }

    private void saveList() {
        Realm realm = Realm.getDefaultInstance();

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                ListEntity listEntity = new ListEntity();

                // A stored list keeps its id, so insertOrUpdate overwrites its row. A new list
                // takes the highest stored id plus one: ids 1, 4 and 7 give 8, and no lists gives
                // 1.
                if (mListId != null) {
                    listEntity.setId(mListId);
                }
                else {
                    Number currentMaxId = realm.where(ListEntity.class).max("id");
                    int nextId = 1;

                    if (currentMaxId != null) {
                        nextId = currentMaxId.intValue() + 1;
                    }

                    listEntity.setId(nextId);
                }

                // An empty or blank title falls back to the field's hint text.
                if (mTitle.getText().toString().trim().isEmpty()) {
                    listEntity.setName(mTitle.getHint().toString());
                }
                else {
                    listEntity.setName(mTitle.getText().toString());
                }

                // Copies the adapter's list, so adding the pending product and the checked
                // products does not change what the adapter shows.
                List<ProductEntity> productList = mListAdapter.getList() == null ? null : new ArrayList<>(mListAdapter.getList());
                // Text left in the add field without pressing the action key is still saved as a
                // product.
                String productName = mAddProduct.getText().toString().trim();

                if (!productName.isEmpty()) {
                    ProductEntity entity = new ProductEntity(productName);

                    productList.add(entity);
                }

                if (productList != null) {
                    if (mCheckedListAdapter != null && mCheckedListAdapter.getList() != null) {
                        // Checked products are appended after the unchecked ones and stored
                        // together as one product list on the entity.
                        productList.addAll(mCheckedListAdapter.getList());
                    }

                    listEntity.setProductList(productList);
                }

                // Writes the whole object and replaces any row with the same id.
                realm.insertOrUpdate(listEntity);
            }
        });
        realm.close();
    }

    private void shareList() {
        String productsText = "";
        // The shared text is the title line, then each unchecked product after an empty box
        // character, then the checked header as shown on screen, then each checked product after a
        // ticked box, and finally the closing line.
        String baseText = getResources().getString(R.string.shopping_list_share_title, mTitle.getText().toString()) + "\n\n";
        String uncheckedText = productsText;
        String checkedTitle = "\n" + mCheckedTitle.getText().toString() + "\n\n";
        String checkedText = productsText;
        String ending = "\n\n" + getResources().getString(R.string.shopping_list_share_created_by);

        if (mListAdapter != null) {
            for (ProductEntity product : mListAdapter.getList()) {
                uncheckedText += "\u2610 " + product.getName() + "\n";
            }
        }

        if (mCheckedListAdapter != null) {
            for (ProductEntity product : mCheckedListAdapter.getList()) {
                checkedText += "\u2611 " + product.getName() + "\n";
            }
        }

        productsText = baseText + uncheckedText + checkedTitle + checkedText + ending;

        // Sends the assembled text as a plain-text share intent built by ShareCompat.
        startActivity(ShareCompat.IntentBuilder.from(this)
                .setType("text/plain")
                .setText(productsText)
                .setChooserTitle("Share list")
                .getIntent());
    }

    private void showDeleteDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.shopping_list_dialog_title))
                .setMessage(getResources().getString(R.string.shopping_list_dialog_text, mTitle.getText().toString()))
                .setPositiveButton(R.string.icon_badge_memo_remove, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deleting also finishes the activity directly, so onBackPressed and its
                        // save never run for the deleted list.
                        deleteList();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog and leaves the list unchanged.
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }
}
