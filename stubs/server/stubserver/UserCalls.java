// Stand-in shop server: the user-centre calls (notes/user.md, framework.md).
// Routes to come: /user/login, /User/register/*, /User/freeregister/*, /user/register, /user/findpassword/*,
// /user/loginout, /User/info, /user/UpdateAvatarFile, /FeedBacks/add, /Systems/version, config, /articles/helpcenter.
package stubserver;

final class UserCalls {
	private UserCalls() {
	}

	static void register(ShopServer s) {
	}
}
