// Stand-in shop server: the order calls after checkout (notes/orders.md).
// Routes to come: /Orders/list, info, Cancel, rewappay, clientpay, ToShopCar, /Repairs/*, /ApplyRefundments/Add.
package stubserver;

final class OrderCalls {
	private OrderCalls() {
	}

	static void register(ShopServer s) {
	}
}
