package cc.ewt.shop.insthub.shop.model;

import cc.ewt.shop.insthub.shop.protocol.GOODS;
import cc.ewt.shop.insthub.shop.protocol.SPECIFICATION_VALUE;
import cc.ewt.shop.insthub.shop.utils.StringUtil;

import java.util.ArrayList;

/**
 * The product being viewed and the user's pending choice for it (specification values and
 * quantity), shared by the detail, specification and full-screen image screens.
 */
public class GoodDetailDraft {
	private static GoodDetailDraft instance;

	public GOODS goodDetail;
	public ArrayList<SPECIFICATION_VALUE> selectedSpecification = new ArrayList<SPECIFICATION_VALUE>();
	// The quantity controls never go below 1.
	public int goodQuantity = 1;

	public static GoodDetailDraft getInstance() {
		if (instance == null) {
			instance = new GoodDetailDraft();
		}
		return instance;
	}

	public void clear() {
		goodDetail = null;
		selectedSpecification.clear();
		goodQuantity = 1;
	}

	/**
	 * Unit price of the product times the quantity, as money text without the currency sign,
	 * e.g. "3398.00". With no product or an unreadable price the unit price counts as 0.
	 */
	public String getTotalPrice() {
		double price = 0;
		if (goodDetail != null) {
			try {
				price = Double.parseDouble(goodDetail.PPrice);
			} catch (Exception e) {
				price = 0;
			}
		}
		return StringUtil.formatToMoney(price * goodQuantity);
	}
}
