/*
 * Shows a pull-to-refresh list of flash-sale goods held by a GoodsListModel, along with a cart
 * button and a cart-count badge. onCreate registers this activity as the model's response listener
 * and requests the first page. Each reply tagged REP_TYPE_FLASH_SALE_GOODS comes back through
 * OnMessageResponse, which calls setContent to bind or update the adapter and uses the reply's
 * paginated.more to switch load-more on or off. The isSetAdapter flag tells setContent whether to
 * rebind an adapter or only notify the existing one; onRefresh sets it to true and onLoadMore sets
 * it to false. A FILTER read from the launching intent is handed to BrandFilterActivity, and its
 * result overwrites parts of that filter and triggers a new fetch.
 */
package cc.ewt.shop.insthub.shop.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.ewt.shop.R;
import com.androidquery.callback.AjaxStatus;
import cc.ewt.shop.external.maxwin.view.XListView;
import cc.ewt.shop.insthub.BeeFramework.activity.BaseActivity;
import cc.ewt.shop.insthub.BeeFramework.adapter.BeeBaseAdapter;
import cc.ewt.shop.insthub.BeeFramework.model.BusinessResponse;
import cc.ewt.shop.insthub.BeeFramework.view.ToastView;
import cc.ewt.shop.insthub.shop.ProtocolConst;
import cc.ewt.shop.insthub.shop.adapter.GoodListActivityAdapter;
import cc.ewt.shop.insthub.shop.adapter.GoodListLargeListActivityAdapter;
import cc.ewt.shop.insthub.shop.model.GoodsListModel;
import cc.ewt.shop.insthub.shop.model.ShoppingCartModel;
import cc.ewt.shop.insthub.shop.protocol.FILTER;
import cc.ewt.shop.insthub.shop.protocol.PAGINATED;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionSessionActivity extends BaseActivity implements BusinessResponse,
        XListView.IXListViewListener, View.OnClickListener {
    public static final String CATEGORY_ID = "category_id";
    public static final String TITLE = "title";

    public static final String EXTRA_FILTER = "filter";
    public static final String KEYWORD = "keyword";

    /**
     * Request tag passed with every fetch and matched in OnMessageResponse; it is the only tag
     * this screen uses.
     */
    private static final int REP_TYPE_FLASH_SALE_GOODS = 1;
    private ImageView bg;
    private GoodsListModel dataModel;
    private GoodListActivityAdapter listAdapter;
    private XListView goodlistView;
    private View null_pager;
    private ImageView shopping_cart;
    private TextView good_list_shopping_cart_num;
    private LinearLayout good_list_shopping_cart_num_bg;
    private GoodListLargeListActivityAdapter largeListActivityAdapter;
    /**
     * Only read in setContent, where it is compared by reference with largeListActivityAdapter to
     * choose which adapter to set after a refresh.
     */
    private BeeBaseAdapter currentAdapter;
    /**
     * Set to true by onRefresh and to false by onLoadMore, and read by setContent once listAdapter
     * exists. True means rebind an adapter; false means update listAdapter in place.
     */
    private boolean isSetAdapter = true;

    private SharedPreferences shared;
    private SharedPreferences.Editor editor;
    public static final int PRICE_DESC_INT = 1;
    public static final int PRICE_ASC_INT = 2;
    public static final int IS_HOT = 0;
    private int flag = 0;
    /**
     * Starts empty and is replaced in onCreate from the intent extra. It is serialized for
     * BrandFilterActivity in onClick, and onActivityResult overwrites its category, price range
     * and brand.
     */
    FILTER filter = new FILTER();
    /**
     * Category id from the incoming filter, passed on to BrandFilterActivity as a separate extra;
     * it stays null when the incoming filter has none.
     */
    public String predefine_category_id;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.promotion_product_list);
        shared = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        editor = shared.edit();
        shopping_cart = (ImageView) findViewById(R.id.good_list_shopping_cart);
        shopping_cart.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // An empty or missing uid counts as logged out: the login screen slides in from
                // the bottom and a centred toast explains why. Otherwise the cart opens.
                String uid = shared.getString("uid", "");
                if (uid.equals("")) {
                    Intent intent = new Intent(PromotionSessionActivity.this, LoginActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
                    String nol = getBaseContext().getResources().getString(R.string.no_login);
                    ToastView toast = new ToastView(
                            PromotionSessionActivity.this, nol);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    Intent it = new Intent(PromotionSessionActivity.this, ShoppingCartActivity.class);
                    startActivity(it);
                }

            }
        });

        good_list_shopping_cart_num = (TextView) findViewById(R.id.good_list_shopping_cart_num);
        good_list_shopping_cart_num_bg = (LinearLayout) findViewById(R.id.good_list_shopping_cart_num_bg);
        // The badge is hidden when goods_num is 0 and otherwise shows the count. The same check
        // runs in setContent and onResume.
        if (ShoppingCartModel.getInstance().goods_num == 0) {
            good_list_shopping_cart_num_bg.setVisibility(View.GONE);
        } else {
            good_list_shopping_cart_num_bg.setVisibility(View.VISIBLE);
            good_list_shopping_cart_num.setText(String.valueOf(ShoppingCartModel.getInstance().goods_num) + "");
        }

        bg = (ImageView) findViewById(R.id.goodslist_bg);
        null_pager = findViewById(R.id.null_pager);
        goodlistView = (XListView) findViewById(R.id.goods_listview);
        // Load-more starts enabled; OnMessageResponse turns it off once the server reports no more
        // pages.
        goodlistView.setPullLoadEnable(true);
        goodlistView.setRefreshTime();
        // Both onRefresh and onLoadMore receive this id but do not read it.
        goodlistView.setXListViewListener(this, 1);
        dataModel = new GoodsListModel(this);

        Intent it = this.getIntent();
        String filter_string = it.getStringExtra(PromotionSessionActivity.EXTRA_FILTER);
        filter.sort_by = GoodsListModel.PRICE_ASC;
        // Without the extra, or if parsing throws, the default FILTER (ascending price) is kept.
        if (filter_string != null) {
            try {
                JSONObject filterJSONObject = new JSONObject(filter_string);
                // fromJson replaces the whole default object, so sort_by has to be set again after
                // it.
                filter = FILTER.fromJson(filterJSONObject);

                filter.sort_by = GoodsListModel.PRICE_DESC;// 初始是价格降序排列

                if (filter.category_id != null) {
                    predefine_category_id = filter.category_id;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        dataModel.addResponseListener(this);

        // Wraps the same flashsaleGoodsList instance that listAdapter later uses, so both adapters
        // show whatever the model holds.
        largeListActivityAdapter = new GoodListLargeListActivityAdapter(this, dataModel.flashsaleGoodsList);

        // The reply to this first-page request arrives in OnMessageResponse, which builds the
        // list.
        dataModel.fetchFlashSaleGoods(REP_TYPE_FLASH_SALE_GOODS);
    }

    /**
     * On the first reply, while listAdapter is still null, an empty list shows null_pager and a
     * non-empty list creates listAdapter; bg is hidden in both cases. An empty first reply leaves
     * listAdapter null, so the next reply takes this first-load path again. After that, a refresh
     * sets a new adapter, while load-more only swaps in the model's list and notifies. The cart
     * badge is refreshed at the end in every case.
     */
    public void setContent() {
        if (listAdapter == null) {
            if (dataModel.flashsaleGoodsList.size() == 0) {
                bg.setVisibility(View.GONE);
                null_pager.setVisibility(View.VISIBLE);
            } else {
                bg.setVisibility(View.GONE);
                null_pager.setVisibility(View.GONE);
                listAdapter = new GoodListActivityAdapter(this, dataModel.flashsaleGoodsList);
                goodlistView.setAdapter(listAdapter);
            }
        } else {
            if (isSetAdapter == true) {
                if (currentAdapter == largeListActivityAdapter) {
                    goodlistView.setAdapter(largeListActivityAdapter);
                } else {
                    listAdapter = new GoodListActivityAdapter(this, dataModel.flashsaleGoodsList);
                    goodlistView.setAdapter(listAdapter);
                }
            } else {
                // Reassigning before notifying keeps the adapter pointing at the model's current
                // list object.
                listAdapter.dataList = dataModel.flashsaleGoodsList;
                listAdapter.notifyDataSetChanged();
            }
        }
        if (ShoppingCartModel.getInstance().goods_num == 0) {
            good_list_shopping_cart_num_bg.setVisibility(View.GONE);
        } else {
            good_list_shopping_cart_num_bg.setVisibility(View.VISIBLE);
            good_list_shopping_cart_num.setText(String.valueOf(ShoppingCartModel.getInstance().goods_num) + "");
        }
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status, int returnType)
            throws JSONException {
        // The flash-sale replies (the only request this screen sends) stop the pull indicators
        // and rebind the list.
        if (returnType == REP_TYPE_FLASH_SALE_GOODS) {
            goodlistView.stopRefresh();
            goodlistView.stopLoadMore();
            goodlistView.setRefreshTime();
            setContent();
            // Runs after setContent. A paginated.more of 0 means the last page has arrived and
            // disables pull-up loading; any other value, such as 1, keeps it enabled.
            PAGINATED pag = PAGINATED.fromJson(jo.optJSONObject("paginated"));
            if (pag.more == 0) {
                goodlistView.setPullLoadEnable(false);
            } else {
                goodlistView.setPullLoadEnable(true);
            }
        }

    }

    @Override
    public void onClick(View v) {
        Intent it = null;
        switch (v.getId()) {

            case R.id.search_filter:
                it = new Intent(PromotionSessionActivity.this, BrandFilterActivity.class);
                try {
                    // The filter travels as a JSON string. If toJson throws, the catch ignores it
                    // and the activity still starts, without the filter or category extras.
                    it.putExtra(EXTRA_FILTER, filter.toJson().toString());
                    if (predefine_category_id != null) {
                        it.putExtra("predefine_category_id", predefine_category_id);
                    }
                } catch (JSONException e) {

                }
                // Request code 1 is the only one onActivityResult acts on.
                startActivityForResult(it, 1);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every other key goes to super, so its default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Finishing here and returning false plays the slide-left exit animation for the back
            // key.
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    protected class TitleCellHolder {
        public TextView titleTextView;
        public ImageView triangleImageView;
        public ImageView orderIconImageView;
        public RelativeLayout tabRelative;
    };

    @Override
    public void onRefresh(int id) {
        // A refresh requests the first page again and marks the reply to rebind an adapter.
        isSetAdapter = true;
        dataModel.fetchFlashSaleGoods(REP_TYPE_FLASH_SALE_GOODS);
    }

    @Override
    public void onLoadMore(int id) {
        // Load-more requests the next page and marks the reply to update listAdapter in place.
        isSetAdapter = false;
        dataModel.fetchFlashSaleGoodsMore(REP_TYPE_FLASH_SALE_GOODS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case (1):
                // data is null when the filter screen returns no intent, and then nothing changes.
                if (data != null) {
                    String filter_string = data.getStringExtra("filter");
                    if (filter_string != null) {
                        try {
                            JSONObject filterJSONObject = new JSONObject(filter_string);
                            // This local FILTER shadows the field. Only category, price range and
                            // brand are copied into this.filter, so the sort order set in onCreate
                            // is kept.
                            FILTER filter = FILTER.fromJson(filterJSONObject);

                            this.filter.category_id = filter.category_id;
                            this.filter.price_range = filter.price_range;
                            this.filter.brand_id = filter.brand_id;
                            // Reloads from the first page; the reply goes through
                            // OnMessageResponse and setContent like any other.
                            dataModel.fetchFlashSaleGoods(REP_TYPE_FLASH_SALE_GOODS);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks the badge each time the screen returns to the foreground, for example after
        // the cart screen changed goods_num.
        if (ShoppingCartModel.getInstance().goods_num == 0) {
            good_list_shopping_cart_num_bg.setVisibility(View.GONE);
        } else {
            good_list_shopping_cart_num_bg.setVisibility(View.VISIBLE);
            good_list_shopping_cart_num.setText(String.valueOf(ShoppingCartModel.getInstance().goods_num) + "");
        }
    }

}
