// Stand-in shop server: the address calls (notes/user.md section 2.3).
// Routes to come: /RecAddress/*, /areas/list.
package stubserver;

final class AddressCalls {
	private AddressCalls() {
	}

	static void register(ShopServer s) {
	}
}
