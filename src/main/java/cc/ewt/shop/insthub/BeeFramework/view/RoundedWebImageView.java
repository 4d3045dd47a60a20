/*
 * Only the drawing is changed; loading the image by URL is inherited as it is.
 */
package cc.ewt.shop.insthub.BeeFramework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * A WebImageView drawn inside a circle (the avatar).
 */
public class RoundedWebImageView extends WebImageView {
	private Path mClip = new Path();

	public RoundedWebImageView(Context context) {
		super(context);
	}

	public RoundedWebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The path is rebuilt on every draw, so a size change is picked up. Its radius is half the
		// shorter side: an 80×60 view gives a circle of radius 30 centred at (40, 30).
		mClip.reset();
		mClip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// Saving and restoring keep the clip from reaching anything drawn on this canvas after the
		// view.
		canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
