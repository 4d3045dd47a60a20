package cc.ewt.shop.insthub.shop.model;

import cc.ewt.shop.insthub.shop.protocol.GOODS;
import cc.ewt.shop.insthub.shop.protocol.SPECIFICATION_VALUE;
import cc.ewt.shop.insthub.shop.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The product being viewed and the user's pending choice for it (specification values and
 * quantity), shared by the detail, specification and full-screen image screens.
 */
public class GoodDetailDraft {
	private static GoodDetailDraft instance;

	public GOODS goodDetail;
	// The product's variants (sizes and colours with their own prices), as the detail screen fetched them.
	public ArrayList<GOODS> variants = new ArrayList<GOODS>();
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
		variants = new ArrayList<GOODS>();
		selectedSpecification.clear();
		goodQuantity = 1;
	}

	/** Position of the first variant with that size and colour (null matches any), or -1. */
	public static int variantIndex(List<GOODS> variants, String size, String color) {
		for (int i = 0; i < variants.size(); i++) {
			GOODS variant = variants.get(i);
			if ((size == null || size.equals(variant.PSizeStandard)) && (color == null || color.equals(variant.PColorStandard)))
				return i;
		}
		return -1;
	}

	/**
	 * Unit price times the quantity, as money text without the currency sign, e.g. "3398.00". The
	 * unit price is the first variant's that the chosen size and colour name (null for one not
	 * chosen), else the shown product's. With no product or an unreadable price it counts as 0.
	 */
	public String getTotalPrice(String size, String color) {
		int chosen = size == null && color == null ? -1 : variantIndex(variants, size, color);
		GOODS priced = chosen < 0 ? goodDetail : variants.get(chosen);
		double price = 0;
		if (priced != null) {
			try {
				price = Double.parseDouble(priced.PPrice);
			} catch (Exception e) {
				price = 0;
			}
		}
		return StringUtil.formatToMoney(price * goodQuantity);
	}
}
