package cc.ewt.shop.insthub.shop;

import android.os.Environment;

/**
 * Holds the request paths and a few shared settings. Many paths end in "=" or "&" so that a value
 * can be appended straight after them. The fragments VERIFYCODESECOND, VERIFYSESSION and
 * USERINFO_PARAM start with "&" so they can be chained after such a value. For example,
 * SIGNUPFIELDS + phone + VERIFYCODESECOND + code gives one query string. These fields are static
 * but not final, so any caller can reassign them at runtime.
 */
public class ProtocolConst {

	/**
	 * This is a compile-time constant, so Java inlines its value into every class that reads it.
	 * Changing it means recompiling those classes, not just this one.
	 */
	public static final int PAGE_COUNT = 8;
	
	/**
	 * FILEPATH reads this value only once, when the class loads. Reassigning FILECACHE afterwards
	 * does not change FILEPATH. The leading "/" is what separates it from the storage root.
	 */
	public static String FILECACHE = "/ECMobile/cache";
	
	/**
	 * This is evaluated once, at class initialisation. The File is concatenated through its path
	 * string. For example, "/storage/emulated/0" + "/ECMobile/cache" gives
	 * "/storage/emulated/0/ECMobile/cache". The path will not follow a later change of external
	 * storage.
	 */
	public static String FILEPATH = Environment.getExternalStorageDirectory() + FILECACHE;

	
	// 首页广告位URL
	public static String BANNERDATA="/Recommend/homebanner/?apikey=100000002";
	// 首页秒杀产品URL
	public static String FLASHSALEGOODS = "/Recommend/product/xianshiqianggou/?apikey=100000002";
	// 首页促销产品URL
	public static String PROMOTIONGOODS="/Recommend/product/tejia/?apikey=100000002";
	// 首页品牌信息
	public static String BRAND = "/Recommend/brands/?apikey=100000002";
	// 首页热卖产品
	public static String HOTSELL="/Recommend/product/remai/?apikey=100000002";
	// 首页新品
	public static String NEWGOOD="/Recommend/product/xinpin/?apikey=100000002";
	// 首页疯狂抢购
	public static String CRAZYGOOD = "/Recommend/product/fengkuang/?apikey=100000002";
	
	// 品牌馆页面产品信息
	public static String BRANDGOOD = "/Products/list/?apikey=100000002";
	// 品牌街查询
	public static String CATEGORYBRAND = "/Brands/list/?apikey=100000002&catecode=";
	
	// 帮助中心
	public static String HELPCENTER = "/articles/helpcenter/?apikey=100000002";
	
	// 搜索关键字查询产品
	public static String SEARCH="/Products/list/?apikey=100000002&q=";
	
	// 产品详情
	public static String GOODSDETAIL="/Products/info/?apikey=100000002&id=";

	// 产品规格
	public static String GOODSSPECIFICATION="/Products/productlist/?apikey=100000002&productcode=";
	
	
	// 获取购物车数量
	public static String SHOP_CAR_COUNT = "/UserShopCars/count/?apikey=100000002&userlogin=";
	
	
/*---------------------------------------------------------------*/	

	// 全部分类父分类信息获取
	public static String CATEGORYDATA="/Categorys/List/?apikey=100000002&catecode=";
	
	// 子分类列表
	public static String CHILDCATEGORY = "/Categorys/List/?apikey=100000002&catecode=";
		
	// 全部分类通过子分类获取产品信息
	public static String CATEGORYGOODSDATA = "/Products/list/?apikey=100000002&cate=";
	
	// 产品评论
	public static String COMMENTS = "/ProductAppraises/list/?apikey=100000002&proid=";
	
	//产品分享检测
	public static String GOODS_SHARE_CHECK = "/Subject/do/?apikey=100000002&cmd=share&action=check&userlogin=";
	
	//产品分享添加
	public static String GOODS_SHARE_ADD = "/Subject/do/?apikey=100000002&cmd=share&action=add&userlogin=";
	
	//产品生成优惠券检测
	public static String GOODS_COUPON_CHECK = "/Subject/do/?apikey=100000002&cmd=coupon&action=check&userlogin=";
	
	//产品生成优惠券添加
	public static String GOODS_COUPON_ADD = "/Subject/do/?apikey=100000002&cmd=coupon&action=add&userlogin=";
	
	
	
	// 商品描述
	public static String GOODSDESC="goods/desc";
	
	//购物车
	//添加商品到购物车
	public static String SHOP_CAR_CREATE = "/UserShopCars/add/?apikey=100000002";
	//删除商品到购物车
	public static String CARTDELETE="/UserShopCars/delete/?apikey=100000002";
	// 更新购物车数量
	public static String CARTUPDATE="/UserShopCars/updatecount/?apikey=100000002";
	// 用户购物车列表获取
	public static String CARTLIST="/UserShopCars/list/?apikey=100000002&userlogin=";
	
	
	//用户地址栏
	// 用户地址更新
	public static String ADDRESS_UPDATE = "/RecAddress/Edit/?apikey=100000002";
	//获取用户地址列表
	public static String ADDRESS_LIST = "/RecAddress/list/?apikey=100000002&userlogin=";
	// 用户地址添加
	public static String ADDRESS_ADD = "/RecAddress/add/?apikey=100000002";
	// 地址修改
	public static String ADDRESS_EDIT = "/RecAddress/Edit/?apikey=100000002";
	// 优惠券列表
	public static String COUPON_LIST="/UserCoupons/list/?apikey=100000001";
	// 添加优惠券
	public static String ADD_COUPON="/UserCoupons/check/?apikey=100000002";
	// 校验订单
	public static String CHECKORDER = "flow/checkOrder";
	// 地址信息
	public static String ADDRESS_INFO = "address/info";
	// 设置默认收货地址
	public static String ADDRESS_DEFAULT = "address/setDefault";
	// 删除地址
	public static String ADDRESS_DELETE = "/RecAddress/delete/?apikey=100000002";
	
	// 商品收藏
	public static String COLLECTION_CREATE = "user/collect/create";
	
	
/*------------------------------订单功能------------------------------------*/

	// 获取订单列表
	public static String ORDER_LIST = "/Orders/list/?apikey=100000002";
	// 维修订单列表
	public static String ORDER_REPAIRS_LIST = "/Repairs/list/?apikey=100000002&userlogin=";
	// 订单详情
	public static String ORDER_DETAILS = "/Orders/info/?apikey=100000002&orderserial=";
	// 订单申请退款
	public static String ORDER_APPLY_REFUNDMENTS = "/ApplyRefundments/Add/?apikey=100000002";
	// 订单申请维修
	public static String ORDER_APPLY_RETURNS = "/Repairs/Add/?apikey=100000002";
	// 取消订单
	public static String ORDER_CANCEL = "/Orders/Cancel/?apikey=100000001&";
	// 获取支付订单流水号
	public static String ORDER_GET_PAY_SERIAL = "/Orders/rewappay/?apikey=100000001";
	// 订单商品重新加入购物车
	public static String ORDER_REBUY = "/Orders/ToShopCar/?apikey=100000001&";
	// 支付成功后通知服务器
	public static String ORDER_PAY_SUCCESS_TO_SERVER = "/Orders/clientpay/?apikey=100000001&clientkey=";




	// 提交订单
	public static String SUBMIT_ORDER = "/Orders/add/?apikey=100000001";
	// 用户送货方式更新
	public static String SUBMIT_ORDER_USER_DELIVERY = "/UserDelivery/Edit/?apikey=100000001";
	// 用户发票修改
	public static String SUBMIT_ORDER_USER_INVOICE_UPDATE = "/UserInvoice/Edit/?apikey=100000001&clientkey=";
	// 发票列表
	public static String SUBMIT_ORDER_USER_INVOICE_LIST ="/UserInvoice/list/?apikey=100000001&userlogin=";
	// 添加发票
	public static String SUBMIT_ORDER_USER_INVOICE_ADD ="/UserInvoice/Add/?apikey=100000001&userlogin=";
	// 校验积分
	public static String VALIDATE_INTEGRAL = "validate/integral";
	// 校验红包
	public static String VALIDATE_BONUS = "validate/bonus";
	// 系统版本升级
	public static String SYSTEM_VERSION_UPGRADE = "/Systems/version/?apikey=100000002&appid=2";
	
	/*--------------------登录注册--------------------------*/
	//登录
	public static String LOGIN = "/user/login/?apikey=100000001";
	//注册发送验证码
	public static String SIGNUPFIELDS = "/User/register/sendverifycode/?apikey=100000001&phone=";
	//快速注册发送验证码
	public static String SIGNUPFIELDS_FAST = "/User/freeregister/sendverifycode/?apikey=100000001&phone=";
	//注册成功第一步验证码验证
	public static String VERIFYCODEFIRST = "/User/register/checkverifycode/?apikey=100000001&phone=";
	//快速注册成功第一步验证码验证
	public static String VERIFYCODEFIRST_FAST = "/User/freeregister/checkverifycode/?apikey=100000001&phone=";
	//验证码参数
	public static String VERIFYCODESECOND = "&verifycode=";
	//会话参数
	public static String VERIFYSESSION = "&sessionkey=";
	//注册成功，传入密码
	public static String REGISTER_USER_SET_PASSWORD = "/user/register/?apikey=100000001";
	//搜索关键字
	public static String SEARCHKEYWORDS="searchKeywords";
	//获取用户信息
	public static String USERINFO = "/User/info/?apikey=100000001";
	//用户信息参数
	public static String USERINFO_PARAM = "&u=";
	// 找回密码
	public static String FIND_PASSWORD = "/user/findpassword/checkverifycode/?apikey=100000001";
	// 找回密码验证码
	public static String FIND_PASSWORD_VERIFY = "/user/findpassword/sendverifycode/?apikey=100000001&u=";
	// 重置密码
	public static String RESET_PASSWORD = "/user/findpassword/resetpassword/?apikey=100000001";
	// 退出登陆
	public static String LOGOUT = "/user/loginout/?apikey=100000001&u=";
	// 上传用户头像
	public static String USER_UPLOAD_HEAD_IMAGE = "/user/UpdateAvatarFile/?apikey=100000001";
	// 意见反馈
	public static String USER_FEED_BACK = "/FeedBacks/add/?apikey=100000001";

	// 我的收藏
	public static String COLLECT_LIST = "user/collect/list";
	// 删除收藏
	public static String COLLECT_DELETE = "user/collect/delete";
	// 确认收货
	public static String AFFIRMRECEIVED = "order/affirmReceived";
	// 获取省市区列表
	public static String ADDRESS_PROVINCE_CITY_AREA = "/areas/list/?apikey=100000001&child=1&pid=0001";


/*-------------------------*/	
	
	// 获取文章详细信息
	public static String ARTICLE = "article";
	// 获取服务器配置信息
	public static String CONFIG="config";
	// 获取产品分类列表
	public static String CATEGORY="category";
	// 获取价格范围
	public static String PRICE_RANGE="price_range";

	
	//快速登录
	public static String EWTPAY="http://my.shop.example/trustLoginResultDispatch?&u=";
	
}
