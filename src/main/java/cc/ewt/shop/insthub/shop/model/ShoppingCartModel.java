package cc.ewt.shop.insthub.shop.model;

/**
 * The shopping cart.
 */
public class ShoppingCartModel {
	/**
	 * Goods count of the logged-in user's cart, shown on the cart tab.
	 */
	public static int goods_num;
}
