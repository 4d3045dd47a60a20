/*
 * Adds setImageWithURL, which hands this view to the shared ImageLoader. The one placeholder id
 * serves while loading, for an empty URL and when loading fails.
 */
package cc.ewt.shop.insthub.BeeFramework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * An image view that loads its picture from a URL, showing the placeholder until it arrives.
 */
public class WebImageView extends ImageView {

	public WebImageView(Context context) {
		super(context);
	}

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageWithURL(Context context, String url, int placeholderResId) {
		// The options are built anew on each call and ask for both memory and disk caching, so a
		// repeated URL can be served from the cache.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(placeholderResId)
				.showImageForEmptyUri(placeholderResId).showImageOnFail(placeholderResId)
				.cacheInMemory().cacheOnDisc().build();
		ImageLoader.getInstance().displayImage(url, this, options);
	}
}
