// Stand-in shop server: the cart and checkout calls (notes/cart.md).
// Routes to come: /UserShopCars/*, /UserCoupons/*, /UserInvoice/*, /UserDelivery/Edit, /Orders/add.
package stubserver;

final class CartCalls {
	private CartCalls() {
	}

	static void register(ShopServer s) {
	}
}
