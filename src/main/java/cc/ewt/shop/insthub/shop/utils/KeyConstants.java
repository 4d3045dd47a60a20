/*
 * Gathers the literal values that other classes share: string keys, string order and delivery
 * status codes, and small integer flags and result codes. Nothing here has behaviour, so each
 * value works only while the writing side and the reading side use the same constant. Integer
 * values repeat across groups, so a number means something only inside the group it is compared
 * with. Status codes are compared as text, so "9" and "09" do not match.
 */
package cc.ewt.shop.insthub.shop.utils;

public class KeyConstants {

	/**
	 * Each JUMP_FLAG string equals its own constant name, so a stored or printed value can be
	 * matched back to its constant by text.
	 */
	public static final String JUMP_FLAG_FROM_HOME = "JUMP_FLAG_FROM_HOME";

	public static final String JUMP_FLAG_FROM_FLAG = "JUMP_FLAG_FROM_FLAG";
	// 重置密码页面
	public static final String JUMP_FLAG_FROM_RESET_PASSWORD = "JUMP_FLAG_FROM_RESET_PASSWORD";	
	// 从登陆页面跳转key
	public static final String JUMP_FLAG_FROM_LOGIN = "JUMP_FLAG_FROM_LOGIN";
	// 从订单详情跳转key
	public static final String JUMP_FLAG_FROM_ORDER_DETAILS = "JUMP_FLAG_FROM_ORDER_DETAILS";

	public static final String JUMP_FLAG_FROM_GOOD_DETAIL = "JUMP_FLAG_FROM_GOOD_DETAIL";

	public static final String JUMP_FLAG_FROM_HELP_CENTER = "JUMP_FLAG_FROM_HELP_CENTER";

	public static final String JUMP_FLAG_FROM_SEARCH = "JUMP_FLAG_FROM_SEARCH";

	public static final String JUMP_FLAG_FROM_CHILD_CATEGORY = "JUMP_FLAG_FROM_CHILD_CATEGORY";

	public static final String JUMP_FLAG_FROM_ADDRESS_MANAGER_ACTIVITY = "JUMP_FLAG_FROM_ADDRESS_MANAGER_ACTIVITY";

	public static final String JUMP_FLAG_FROM_ADD_ADDRESS_ACTIVITY = "JUMP_FLAG_FROM_ADD_ADDRESS_ACTIVITY";

	/**
	 * Unlike the jump flags, these keys are short lowercase literals. Changing one breaks the
	 * match with anything written under the old text.
	 */
	public static final String KEY_ADDRESS_ENTITY = "address_model";

	public static final String KEY_ADDRESS_PERSON_NAME = "address_model_person_name";

	/**
	 * The value is a capitalised "Id". String keys are case-sensitive, so "id" would not match.
	 */
	public static final String KEY_ADDRESS_ID = "Id";

	public static final String KEY_ADDRESS_ADD_DEFAULT = "add_address_default";

	public static final String KEY_BRAND_CODE = "brand_code";

	/**
	 * The cart activity and the cart fragment get separate string keys. The integer flags below
	 * make the same split with the values 2 and 4.
	 */
	public static final String JUMP_FLAG_FROM_SHOP_CART_ACTIVITY = "JUMP_FLAG_FROM_SHOP_CART_ACTIVITY";

	public static final String JUMP_FLAG_FROM_SHOP_CART_FRAGMENT = "JUMP_FLAG_FROM_SHOP_CART_FRAGMENT";

	public static final String JUMP_FLAG_FROM_REGISTER_PASSWORD = "JUMP_FLAG_FROM_REGISTER_PASSWORD";

	public static final String JUMP_FLAG_FROM_REGISTER_SET_PASSWORD = "JUMP_FLAG_FROM_REGISTER_SET_PASSWORD";
	//开团啦
	public static final String JUMP_FLAG_FROM_SPECIAL_EVENT = "JUMP_FLAG_FROM_SPECIAL_EVENT";

	/** 品牌列表SharedPreferences存储 */
	public static final String KEY_BRAND_LIST_SAVE = "KEY_BRAND_LIST_SAVE";

	/** 购物车商品Map存储 */
	public static final String PREFERENCE_SHOPPING_CAR_QUANTITY_MAP = "shoppingCarQuantityMap";

	/** 购物车商品选中的Map存储 */
	public static final String PREFERENCE_SHOPPING_CAR_SELECT_MAP = "shoppingCarSelectMap";

	/**
	 * Shares the value 1 with RESULT_CODE_ORDER_CANCEL, so a receiver cannot tell the two apart by
	 * result code alone.
	 */
	public static final int RESULT_CODE_BRAND_FILTER = 1;

	public static final String KEY_REPAIRS_ORDER = "repairs_order";

	public static final String KEY_COUPON_ENTITY = "COUPON_ENTITY";

	public static final String KEY_PLAY_ENTITY = "PLAY_ENTITY";

	public static final String KEY_COUPON_GOODS_TOTAL_PRICE = "coupon_good_total_price";

	/** 完成订单故障报修看单的跳转key */
	public static final String JUMP_FLAG_FROM_REPAIRS_ORDER_LIST = "JUMP_FLAG_FROM_REPAIRS_ORDER_LIST";

	/** 找回密码页面跳转 key **/
	public static final int JUMP_FLAG_FROM_FIND_PASSWORD = 5;

	/**
	 * These three values begin with a slash, so they are appended directly to a directory path.
	 * For example, a base of /sdcard with the cache value gives /sdcard/ECMobile/cache.
	 */
	public static final String KEY_USER_INFO_PHOTO_FILE = "/temp.jpg";
	public static final String KEY_USER_INFO_CACHE = "/ECMobile/cache";
	public static final String KEY_USER_INFO_PHOTO_LOCAL_FILE = "/localtemp.jpg";

	/** 用户注册 SharedPreferences标记 */
	public static final String KEY_USER_SHARE_FILES = "userInfo";
	/**
	 * The user keys follow no single naming pattern: some are lowercase words such as "uid",
	 * others match their constant name. Each must stay identical wherever it is written and read.
	 */
	public static final String KEY_USER_ENTITY = "user_model";
	public static final String KEY_USER_ID = "uid";
	public static final String KEY_USER_AUTO_LOGIN = "user_auto_login";
	public static final String KEY_USER_CHECK_USER_NAME = "login_check_name";
	public static final String KEY_USER_REGISTER_PASSWORD = "register_password";
	public static final String KEY_USER_CHECK_USER_PASS = "login_check_pass";
	public static final String KEY_USER_CLIENT_KEY = "clientkey";
	public static final String KEY_USER_LOGIN = "userlogin";
	public static final String KEY_USER_MOBILE = "usermobile";
	public static final String KEY_USER_INFO_VERSION = "apk_version";
	public static final String KEY_USER_INFO_VERSION_FORCE = "apk_version_force";
	public static final String KEY_USER_HEAD_PICTURE_PATH = "head_picture_path";
	public static final String KEY_DEFAULT_ADDRESS = "default_address";
	public static final String KEY_BALANCE_LIST = "balance_list";
	public static final String KEY_PRODUCT_KIND = "kind";
	public static final String KEY_LOGIN_FLAG = "KEY_LOGIN_FLAG";

	/** 订单SharedPreferences标记 */
	public static final String KEY_SUBMIT_ORDER_INVOICE = "KEY_SUBMIT_ORDER_INVOICE";
	public static final String KEY_SUBMIT_ORDER_SURE = "KEY_SUBMIT_ORDER_SURE";
	public static final String KEY_PAYMENT_ENTITY = "payment_entity";

	/**
	 * Together with JUMP_FLAG_FROM_FIND_PASSWORD, these integer flags take the values 0 to 5, each
	 * one distinct, so a receiver can branch on them with a switch.
	 */
	public static final int JUMP_FLAG_FROM_BALANCE_ACTIVITY = 1;

	public static final int JUMP_FLAG_FROM_SHOP_CAR_ACTIVITY = 2;

	public static final int JUMP_FLAG_FROM_TRADE_ACTIVITY = 3;

	/** 从购物车进入登录页面跳转 key **/
	public static final int JUMP_FLAG_FROM_SHOP_CAR_FRAGMENT = 4;

	/**
	 * Being 0, this flag equals Java's default int value. A reader that falls back to 0 will treat
	 * a missing flag as this one.
	 */
	public static final int JUMP_FLAG_FROM_PROFILE_FRAGMENT = 0;

	/** 取消订单返回码 */
	public static final int RESULT_CODE_ORDER_CANCEL = 1;

	/** 促销标示key **/
	public static final int KEY_PROMOTION_FLAG = 1;

	/** 热销标示key **/
	public static final int KEY_HOT_SELL_FLAG = 2;

	/** 新品标示key **/
	public static final int KEY_NEW_FLAG = 3;

	/** 抢购标示key **/
	public static final int KEY_CRAZY_FLAG = 4;

	/** 未支付状态 **/
	public static final String KEY_AWAY_PAY = "0";

	/** 已支付 **/
	public static final String KEY_ALREADY_PAY = "1";

	/** 已发货 **/
	public static final String KEY_ALREADY_SHIP = "2";
	/** 配送中 **/
	public static final String KEY_DELIVERYING = "3";

	/** 退货中 **/
	public static final String KEY_REFUND = "4";

	/** 已关闭 **/
	public static final String KEY_DEAL_CLOSE = "9";

	/**已完成 */
	public static final String DELIVERY_ALREADY_DONE = "99";

	/**已取消 */
	public static final String DELIVERY_ALREADY_CANCEL = "80";
	/**已接单*/
	public static final String DELIVERY_AWAY_PAY = "20";
	/** 货到付款 */
	public static final String DELIVERY_CASH_ON_DELIVERY = "10";
}
