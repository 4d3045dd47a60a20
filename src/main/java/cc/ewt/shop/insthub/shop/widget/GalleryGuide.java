package cc.ewt.shop.insthub.shop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The first-run guide's page strip.
 */
public class GalleryGuide extends Gallery {

	public interface ViewSwitchListener {
	}

	public GalleryGuide(Context context) {
		super(context);
	}

	public GalleryGuide(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Lets go of the pages and their images.
	 */
	public void clean() {
		setAdapter(null);
	}
}
