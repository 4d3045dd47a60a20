/*
 * Binds a list of coupons to rows showing the amount, the threshold and the validity dates.
 * getView reuses rows through a ViewHolder stored in the view's tag. It picks a background tier
 * from the coupon amount and fills the texts from resource format strings using StringUtil
 * helpers.
 */
package cc.ewt.shop.insthub.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.ewt.shop.R;
import cc.ewt.shop.insthub.shop.protocol.COUPON;
import cc.ewt.shop.insthub.shop.utils.StringUtil;

import java.util.List;

public class CouponAdapter extends BaseAdapter {
	private Context ctx;
	private List<COUPON> mCouponList;

	public CouponAdapter(Context ctx, List<COUPON> mCouponList) {
		super();
		this.ctx = ctx;
		this.mCouponList = mCouponList;
	}

	@Override
	public int getCount() {
		return mCouponList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCouponList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(R.layout.coupou_item, null);
			holder.mAmountView=convertView.findViewById(R.id.coupon_item_amount_view);
			holder.mTvAmount = (TextView)convertView.findViewById(R.id.coupon_item_amount);
			holder.mTvCouponAmount = (TextView)convertView.findViewById(R.id.coupou_item_salary);
			holder.mTvDateStart   = (TextView)convertView.findViewById(R.id.coupou_item_over_date_start);
			holder.mTvDateEnd  = (TextView)convertView.findViewById(R.id.coupou_item_over_date_end);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		COUPON item = mCouponList.get(position);
		// A null entry skips all binding, so the row keeps whatever its inflated or recycled view
		// already shows.
		if(item!=null){
			// There are three background tiers by amount: 30 gets coupon1, 120 gets coupon2 and
			// 800 gets coupon3. Exactly 50 and exactly 500 fall into the higher tier.
			if(item.UC_Amount<50){
				holder.mAmountView.setBackgroundResource(R.drawable.coupon1);
			}else if(item.UC_Amount<500){
				holder.mAmountView.setBackgroundResource(R.drawable.coupon2);
			}else{
				holder.mAmountView.setBackgroundResource(R.drawable.coupon3);
			}
			holder.mTvAmount.getPaint().setFakeBoldText(true);//字体加粗
			holder.mTvAmount.setText(StringUtil.formatToIntMoney(item.UC_Amount));
			// The (int) cast drops any fraction before the value fills the resource's format
			// placeholder.
			String couponAmount = String.format(ctx.getResources().getString(R.string.coupon_item_over_salary), (int)item.UC_CouponAmount);
			holder.mTvCouponAmount.setText(couponAmount);
			// Both dates go through StringUtil.formatTime before being placed into their own
			// format strings.
			String startTime = StringUtil.formatTime(item.UC_StartTime);
			String endTime  = StringUtil.formatTime(item.UC_EndTime);
			String couponDateStart = String.format(ctx.getResources().getString(R.string.coupon_item_over_date_start), startTime);
			holder.mTvDateStart.setText(couponDateStart);
			String couponDateEnd = String.format(ctx.getResources().getString(R.string.coupon_item_over_date_end), endTime);
			holder.mTvDateEnd.setText(couponDateEnd);
		}
		return convertView;
	}
	
	class ViewHolder {
		//Image
		View  mAmountView;
		TextView mTvAmount;
		TextView mTvCouponAmount;
		TextView mTvDateStart;
		TextView mTvDateEnd;
	}

}
