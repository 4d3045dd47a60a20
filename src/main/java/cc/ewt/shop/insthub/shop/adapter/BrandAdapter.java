/*
 * Binds a list of brands to grid cells, each showing the brand's name and image, with at most
 * eight cells. getCount applies that limit. getView reuses cells through a ViewHolder stored in
 * the view's tag and loads each image through the ImageLoader passed in.
 */
package cc.ewt.shop.insthub.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.ewt.shop.R;
import cc.ewt.shop.insthub.shop.protocol.BRAND;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BrandAdapter extends BaseAdapter {
	private Context ctx;
	private List<BRAND> brandList;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	public BrandAdapter(Context ctx, List<BRAND> brandList,
			ImageLoader imageLoader) {
		super();
		this.ctx = ctx;
		this.brandList = brandList;
		this.mImageLoader = imageLoader;
		// Built once per adapter: cells show a default drawable while loading, and images are
		// cached in memory and on disk.
		mOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_image)
		.cacheInMemory()
		.cacheOnDisc()
		.build();
	}

	@Override
	public int getCount() {
		int count = 0;
		if (brandList != null) {
			// Caps the grid at eight: 12 brands give 8 cells, 5 give 5, and a null list gives 0,
			// so getView never sees a position past the eighth.
			if (brandList.size() > 8) {
				count = 8;
			} else {
				count = brandList.size();
			}
		}

		return count;

	}

	@Override
	public Object getItem(int position) {
		return brandList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new cell is inflated only when none is recycled; the holder in its tag saves repeating
		// the view lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.home_gridview_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.ItemImage);
			holder.name = (TextView) convertView
					.findViewById(R.id.brand_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

        BRAND item = brandList.get(position);
        holder.name.setText(item.Name);
        mImageLoader.displayImage(item.Image, holder.icon, mOptions);
		return convertView;
	}
	
	class ViewHolder {
		ImageView icon;
		TextView name;
	}

}
