/*
 * Lets an indicator attach to a GalleryGuide and follow its view switches and scroll offsets.
 */
package cc.ewt.shop.insthub.shop.widget;

public interface FlowIndicator extends GalleryGuide.ViewSwitchListener {
	public void setViewFlow(GalleryGuide view);

	public void onScrolled(int h, int v, int oldh, int oldv);
}
