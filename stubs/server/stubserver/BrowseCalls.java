// Stand-in shop server: the home page and browsing calls (notes/browse.md).
// Routes to come: /Recommend/*, /Products/list, /Categorys/List, /Brands/list.
package stubserver;

final class BrowseCalls {
	private BrowseCalls() {
	}

	static void register(ShopServer s) {
	}
}
