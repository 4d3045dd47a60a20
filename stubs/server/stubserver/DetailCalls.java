// Stand-in shop server: the product detail calls (notes/detail.md).
// Routes to come: /Products/info, /Products/productlist, /ProductAppraises/list, /Subject/do.
package stubserver;

final class DetailCalls {
	private DetailCalls() {
	}

	static void register(ShopServer s) {
	}
}
