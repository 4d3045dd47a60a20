/*
 * Drives a shopping-cart list in which each row shows a product, its unit price, a line total and
 * a check box, and in modify status swaps the info block for an edit panel with minus and plus
 * buttons. Quantities live in a private SharedPreferences file keyed by product id; they are
 * seeded at construction and read again by getView and every button, so the file holds the edited
 * amount, not the UserShopCarsList objects. Selection is kept in mSelectData together with
 * itemCount (selected units) and currentSelectCount (selected lines). The button and check
 * handlers update these and post a message with the product to parentHandler, which must be set
 * before any tap.
 */
package cc.ewt.shop.insthub.shop.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.ewt.shop.R;
import cc.ewt.shop.insthub.BeeFramework.view.ToastView;
import cc.ewt.shop.insthub.BeeFramework.view.WebImageView;
import cc.ewt.shop.insthub.shop.protocol.UserShopCarsList;
import cc.ewt.shop.insthub.shop.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCartAdapter extends BaseAdapter {

    /**
     * Status and message codes: getView compares status with CART_CHANGE_MODIFY, and
     * CART_GOOD_NUMBER_LARGER, CART_ITEM_MIN, CART_ITEM_SUM, CART_ITEM_CHECKED and
     * CART_ITEM_UNCHECKED are the what values this class sends to parentHandler.
     */
    public static final int CART_CHANGE_INIT = -1;//初始
    public static final int CART_CHANGE_NORMAL = 0;//正常
    public static final int CART_CHANGE_REMOVE = 1;//去除
    public static final int CART_CHANGE_MODIFY = 2;//修改
    public static final int CART_CHANGE_CHANGE1 = 3;
    public static final int CART_CHANGE_CHANGE2 = 4;
    public static final int CART_GOOD_NUMBER_LARGER = 5;//购物车数量到达999
    public static final int CART_CHANGE_REMOVE_ALL = 6;//将删除全部
    public static final int CART_CHANGE_ADD_NEW_GOOD = 7;//添加新的商品
    public static final int CART_ITEM_CHECKED = 8;//选中
    public static final int CART_ITEM_UNCHECKED = 9;//取消
    public static final int CART_ITEM_MIN = 10;//减
    public static final int CART_ITEM_SUM = 11;//加

    private Context mContext;
    //已选择商品的总件数
    private int itemCount = 0;
    //是否全选
    private boolean isAllSelected = true;
    /**
     * Display mode; it starts as, and setShopCarList resets it to, CART_CHANGE_NORMAL, and only
     * CART_CHANGE_MODIFY shows the edit panel.
     */
    private int status;
    //list数据源
    private List<UserShopCarsList> mListData;
    //已选择的商品数据
    private List<UserShopCarsList> mSelectData;
    //当前页上已勾选商品的总数
    private int currentSelectCount;
    //主页面的Handler，用于通知数量和勾选的变化
    public Handler parentHandler;
    private LayoutInflater inflater;
    /**
     * Quantity store keyed by USCProductID written as a decimal string; the constructor, getView
     * and the buttons all read and write it through mQuantityEditor.
     */
    private SharedPreferences mQuantityPreference;
    private SharedPreferences.Editor mQuantityEditor;
    /**
     * Scratch value shared by every row's handlers; each handler reloads it from the preferences
     * before use, so a stale value never carries over.
     */
    private int quantity;

    /**
     * A null list gives an empty cart. Otherwise every line starts selected: mSelectData copies
     * the list, currentSelectCount is the line count and itemCount sums USCQuantity, so quantities
     * 2 and 3 give currentSelectCount 2 and itemCount 5.
     */
    public ShoppingCartAdapter(Context context, List<UserShopCarsList> shopCarList) {
        this.mContext = context;
        this.status = CART_CHANGE_NORMAL;
        if (shopCarList != null) {
            // The list is held, not copied, so the caller's later changes to it show up in the
            // adapter.
            this.mListData = shopCarList;
            mSelectData = new ArrayList<UserShopCarsList>();
            mSelectData.addAll(mListData);
        } else {
            mListData = new ArrayList<UserShopCarsList>();
            mSelectData = new ArrayList<UserShopCarsList>();
        }
        currentSelectCount = mListData.size();

        inflater = LayoutInflater.from(context);
        mQuantityPreference = context.getSharedPreferences("shoppingCarQuantityMap", Context.MODE_PRIVATE);
        mQuantityEditor = mQuantityPreference.edit();

        //刚进来时，将对应id的商品数量存储起来
        for(int i=0;i<mListData.size();i++){
            UserShopCarsList item = mListData.get(i);

            // The stored quantity is overwritten with the loaded value for each line here, so an
            // amount edited under an earlier adapter does not survive construction.
            mQuantityEditor.putInt(Integer.toString(item.USCProductID), item.USCQuantity);
            mQuantityEditor.commit();
            itemCount+=item.USCQuantity;
        }
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public boolean isAllSelected() {
        return isAllSelected;
    }

    public void setAllSelected(boolean isAllSelected) {
        this.isAllSelected = isAllSelected;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<UserShopCarsList> getmSelectData() {
        return mSelectData;
    }

    /**
     * getView draws each check box from whatever list is set here, using contains.
     */
    public void setmSelectData(List<UserShopCarsList> mSelectData) {
        this.mSelectData = mSelectData;
    }

    public int getCurrentSelectCount() {
        return currentSelectCount;
    }

    public void setCurrentSelectCount(int currentSelectCount) {
        this.currentSelectCount = currentSelectCount;
    }

    public List<UserShopCarsList> getListData() {
        return mListData;
    }

    /**
     * Unlike setShopCarList, this leaves status unchanged; neither setter touches the selection
     * counts.
     */
    public void setListData(List<UserShopCarsList> mListData) {
        this.mListData = mListData;
    }

    class ViewHolder {
        private WebImageView image;
        private TextView text;
        private ImageView min;
        private EditText editNum;
        private ImageView sum;
        private CheckBox select;
        private TextView price;
        private TextView property;
        private LinearLayout info;
        private TextView totalPrice;
        private FrameLayout frame;
        private LinearLayout content;
        private FrameLayout editPanel;
        private FrameLayout deletePanel;
    }

    public int getCount() {
        return mListData.size();
    }

    public Object getItem(int position) {
        return mListData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position is its own view type, so Android only hands back a recycled row that was built
     * for the same position.
     */
    public int getViewTypeCount() {
        return mListData != null ? mListData.size() : 1;
    }

    public int getItemViewType(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        quantity = 0;
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.shop_car_item, null);
            holder.totalPrice = (TextView) view.findViewById(R.id.shop_car_item_total);
            holder.frame = (FrameLayout) view.findViewById(R.id.shop_car_item_view);
            holder.content = (LinearLayout) view.findViewById(R.id.shop_car_item_view1);
            holder.editPanel = (FrameLayout) view.findViewById(R.id.shop_car_item_view2);
            holder.deletePanel = (FrameLayout) view.findViewById(R.id.shop_car_item_view3);
            holder.image = (WebImageView) view.findViewById(R.id.shop_car_item_image);
            holder.text = (TextView) view.findViewById(R.id.shop_car_item_text);
            holder.property = (TextView) view.findViewById(R.id.shop_car_item_property);
            holder.min = (ImageView) view.findViewById(R.id.shop_car_item_min);
            holder.editNum = (EditText) view.findViewById(R.id.shop_car_item_editNum);
            holder.sum = (ImageView) view.findViewById(R.id.shop_car_item_sum);
            holder.select = (CheckBox) view.findViewById(R.id.shop_car_item_select);
            holder.info = (LinearLayout) view.findViewById(R.id.shop_car_item_info);
            holder.price = (TextView) view.findViewById(R.id.shop_car_item_price);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final UserShopCarsList goods = mListData.get(position);

        final String productId = Integer.toString(goods.USCProductID);

        holder.image.setImageWithURL(mContext, goods.USCProductImage, R.drawable.default_image);
        // The view named totalPrice shows the unit price with the money mark; the line total goes
        // to price below.
        holder.totalPrice.setText(mContext.getResources().getString(R.string.money_mark) + StringUtil.formatToMoney(goods.USCProductPrice));
        holder.text.setText(goods.USCProductName);

        // Lines added after construction get their stored quantity seeded here from USCQuantity;
        // an existing entry is kept, so an edited amount wins over the loaded one.
        if(!mQuantityPreference.contains(productId)) {
            mQuantityEditor.putInt(productId, goods.USCQuantity);
            mQuantityEditor.commit();
        }

        StringBuffer sbf = new StringBuffer();
        // This label shows USCQuantity as loaded, which the minus and plus buttons leave
        // unchanged; the edited amount is shown in editNum.
        sbf.append(mContext.getString(R.string.good_item_number)).append(goods.USCQuantity);
        holder.property.setText(sbf.toString());

        // Line total is unit price times stored quantity passed through StringUtil.doubleAdd with
        // 0, e.g. 12.5 × 3 gives 37.5.
        double price = StringUtil.doubleAdd(0, goods.USCProductPrice * mQuantityPreference.getInt(productId , 0));
        holder.price.setText(StringUtil.formatToMoney(price));
        holder.editNum.setText(Integer.toString(mQuantityPreference.getInt(productId, 0)));

        holder.sum.setTag(goods.USCQuantity);

        if (status == CART_CHANGE_MODIFY) {
            holder.editPanel.setVisibility(View.VISIBLE);
            holder.info.setVisibility(View.GONE);

        } else {
            holder.editPanel.setVisibility(View.GONE);
            holder.info.setVisibility(View.VISIBLE);
        }

        // The check state is the line's own: whether it is in mSelectData.
        holder.select.setChecked(mSelectData.contains(goods));

        //商品减
        holder.min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quantity never goes below 1 here; at 1 a tap does nothing. The new value is
                // committed first, and itemCount and the parent hear of it only when the line is
                // checked, since unchecked lines are not counted.
                quantity = mQuantityPreference.getInt(productId, 0);
                if (quantity > 1) {
                    quantity--;
                    holder.editNum.setText(quantity + "");
                    mQuantityEditor.putInt(productId, quantity);
                    mQuantityEditor.commit();
                    double price = StringUtil.doubleAdd(0, goods.USCProductPrice * quantity);
                    holder.price.setText(StringUtil.formatToMoney(price));
                    if(holder.select.isChecked()) {
                        itemCount--;
                        Message msg = Message.obtain(parentHandler, CART_ITEM_MIN);
                        msg.obj = goods;
                        //发送信息
                        msg.sendToTarget();
                    }
                }
            }
        });
        //商品加
        holder.sum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quantity = mQuantityPreference.getInt(productId, 0);
                // 999 is the cap: at or above it the parent gets CART_GOOD_NUMBER_LARGER and
                // nothing changes. Below it, stock is the limit; with USCStore 5 and quantity 5
                // the error toast shows instead of adding.
                if(quantity >= 999) {
                    parentHandler.sendEmptyMessage(CART_GOOD_NUMBER_LARGER);
                } else {
                    if(quantity >= goods.USCStore) {
                        ToastView mToast = new ToastView(mContext, mContext.getString(R.string.add_car_number_error));
                        mToast.setGravity(Gravity.CENTER, 0, 0);
                        mToast.show();
                    } else {
                        quantity++;
                        holder.editNum.setText(quantity + "");
                        mQuantityEditor.putInt(productId, quantity);
                        mQuantityEditor.commit();
                        double price = StringUtil.doubleAdd(0, goods.USCProductPrice * quantity);
                        holder.price.setText(StringUtil.formatToMoney(price));
                        if (holder.select.isChecked()) {
                            itemCount++;
                            Message msg = Message.obtain(parentHandler, CART_ITEM_SUM);
                            msg.obj = goods;
                            //发送信息
                            msg.sendToTarget();

                        }
                    }
                }
            }
        });

        holder.select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CheckBox toggles before this listener runs, so checked is the new state.
                // Checking adds the stored quantity (1 if none is stored) to itemCount and one to
                // currentSelectCount, and unchecking subtracts the same; e.g. itemCount 5 and a
                // line of 3 unchecked give 2.
                boolean checked = holder.select.isChecked();
                Message msg = Message.obtain(parentHandler);
                msg.obj = goods;
                if (checked) {
                    itemCount += mQuantityPreference.getInt(productId, 1);
                    currentSelectCount++;
                    msg.what = CART_ITEM_CHECKED;
                    mSelectData.add(goods);
                } else {
                    itemCount -= mQuantityPreference.getInt(productId, 1);
                    currentSelectCount--;
                    msg.what = CART_ITEM_UNCHECKED;
                    mSelectData.remove(goods);
                }
                msg.sendToTarget();
            }
        });
        return view;
    }

    /**
     * Replaces the rows and returns to normal status, but keeps mSelectData, itemCount and
     * currentSelectCount, and does not call notifyDataSetChanged.
     */
    public void setShopCarList(List<UserShopCarsList> shopCarList) {
        this.mListData = shopCarList;
        this.status = CART_CHANGE_NORMAL;
    }

}
