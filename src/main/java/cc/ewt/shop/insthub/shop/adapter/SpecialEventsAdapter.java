/*
 * Lists PLAYER entries, each row showing the entry's image through WebImageView and its name as
 * the description text. Recycled rows keep their ViewHolder in the tag, so the two view lookups
 * run once per inflated row.
 */
package cc.ewt.shop.insthub.shop.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.ewt.shop.R;
import cc.ewt.shop.insthub.BeeFramework.view.WebImageView;
import cc.ewt.shop.insthub.shop.protocol.PLAYER;

import java.util.List;

public class SpecialEventsAdapter extends BaseAdapter {

	private List<PLAYER> players;
	private Context ctx;

	/**
	 * list must be non-null. Each entry's url is logged under "event_logger" at construction.
	 */
	public SpecialEventsAdapter(Context context, List<PLAYER> list) {
		ctx = context;
		players = list;
		for(int i = 0 ; i<players.size();i++)
		{
			Log.i("event_logger", players.get(i).url);
		}
	}

	@Override
	public int getCount() {
		return players.size();
	}

	@Override
	public Object getItem(int position) {
		return players.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a new row is inflated and its views looked up; a recycled row gets new image and
		// text below.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(ctx).inflate(R.layout.special_events_item,null);
			viewHolder.logo = (WebImageView) view.findViewById(R.id.special_events_logo);
			viewHolder.description = (TextView) view.findViewById(R.id.special_events_description);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		PLAYER player = players.get(position);
		// default_image is the resource passed with the url, so each row is drawn even when image
		// is empty or still loading.
		viewHolder.logo.setImageWithURL(ctx,player.image,R.drawable.default_image);
		viewHolder.description.setText(player.name);
		return view;
	}

	class ViewHolder {
		WebImageView logo;
		TextView description ;
	}
}
