package cc.ewt.shop.insthub.shop.selectCity;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() method is called when the wheel view scrolling has been started:
 * <li>Wheel view was idle
 * <li>Wheel view was scrolled
 * </p>
 * <p>The onScrollingFinished() method is called when the wheel view scrolling is finished and it became
 * idle again.</p>
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
