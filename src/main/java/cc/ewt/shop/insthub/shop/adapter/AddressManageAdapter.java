/*
 * Holds a list owned by the caller and a jumpFlag fixed at construction. The hosting screen must
 * assign parentHandler before any tap, because each click builds a Message addressed to it.
 * getView reuses a tagged holder, binds the texts and default markers, and sets fresh listeners
 * each time so they act on the row's current ADDRESS. Editing starts the detail screen from the
 * context given to the constructor.
 */
package cc.ewt.shop.insthub.shop.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.ewt.shop.R;
import cc.ewt.shop.insthub.shop.activity.AddressDetailActivity;
import cc.ewt.shop.insthub.shop.activity.AddressManageActivity;
import cc.ewt.shop.insthub.shop.protocol.ADDRESS;

import java.util.ArrayList;

/**
 * Rows of AddressManageActivity: name, mobile and the whole address, the default one marked.
 * "Set default" posts MSG_UPDATE_ADDRESS_DEFAULT to parentHandler; with jumpFlag 1 (choosing an
 * address for checkout) tapping a row posts MSG_SELECT_ADDRESS_DEFAULT, otherwise it edits the
 * address, as "Edit" does: AddressDetailActivity with "Id" (URA_Id as text) and "address_model".
 * The message's obj is the row's ADDRESS.
 */
public class AddressManageAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, so changes made to the list show once notifyDataSetChanged is called.
	 */
	private ArrayList<ADDRESS> list;
	/**
	 * 1 means the screen was opened to choose an address. Any other value makes a row tap open the
	 * editor.
	 */
	private int jumpFlag;
	public Handler parentHandler;

	public AddressManageAdapter(Context context, ArrayList<ADDRESS> list, int jumpFlag) {
		this.context = context;
		this.list = list;
		this.jumpFlag = jumpFlag;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with no parent, so layout attributes on the row's root are not applied by
			// the list.
			convertView = LayoutInflater.from(context).inflate(R.layout.address_manage_item, null);
			holder.info = convertView.findViewById(R.id.address_item_info);
			holder.name = (TextView) convertView.findViewById(R.id.address_item_name);
			holder.mobile = (TextView) convertView.findViewById(R.id.address_item_mobile);
			holder.address = (TextView) convertView.findViewById(R.id.address_item_address);
			holder.isDefault = (TextView) convertView.findViewById(R.id.address_item_default);
			holder.setDefault = (TextView) convertView.findViewById(R.id.address_item_set_default);
			holder.edit = (TextView) convertView.findViewById(R.id.address_item_edit);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ADDRESS item = list.get(position);
		holder.name.setText(item.URA_RecName);
		holder.mobile.setText(item.URA_Mobile);
		// The four parts are joined with no separator: parts A, B, C and D show as ABCD.
		holder.address.setText(item.URA_Province + item.URA_City + item.URA_Area + item.URA_Address);
		// Only one of the two markers shows: the label on the default address, and the set-default
		// button on every other row.
		holder.isDefault.setVisibility(item.URA_IsDefault ? View.VISIBLE : View.GONE);
		holder.setDefault.setVisibility(item.URA_IsDefault ? View.GONE : View.VISIBLE);

		// Listeners are replaced on every bind, not only when the row is created, because a
		// recycled row must act on its new position's item.
		holder.info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (jumpFlag == 1) {
					// Message.obtain with a handler sets that handler as the target, so
					// sendToTarget delivers the item as obj on that handler's thread.
					Message.obtain(parentHandler, AddressManageActivity.MSG_SELECT_ADDRESS_DEFAULT, item).sendToTarget();
				} else {
					edit(item);
				}
			}
		});
		holder.setDefault.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message.obtain(parentHandler, AddressManageActivity.MSG_UPDATE_ADDRESS_DEFAULT, item).sendToTarget();
			}
		});
		holder.edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edit(item);
			}
		});
		return convertView;
	}

	private void edit(ADDRESS item) {
		Intent intent = new Intent(context, AddressDetailActivity.class);
		// The id travels as text, and the whole ADDRESS goes along as a second extra.
		intent.putExtra("Id", String.valueOf(item.URA_Id));
		intent.putExtra("address_model", item);
		context.startActivity(intent);
	}

	class ViewHolder {
		View info;
		TextView name;
		TextView mobile;
		TextView address;
		TextView isDefault;
		TextView setDefault;
		TextView edit;
	}
}
