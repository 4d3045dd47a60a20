/*
 * Shows a web page in a WebView under a title chosen by the launching screen, and turns special
 * links in that page into native actions: claiming a coupon, opening the share panel or opening a
 * product screen. Coupon and share requests go through GoodDetailModel. Their answers come back to
 * OnMessageResponse, told apart by the returnType sent with each request, and are shown as toasts.
 * Login state is the "userlogin" preference, read in initData and read again after a successful
 * activity result. onCreate must run initView before initData, because initData loads the URL into
 * the WebView that initView sets up.
 */
package cc.ewt.shop.insthub.shop.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.ewt.shop.R;
import com.androidquery.callback.AjaxStatus;
import cc.ewt.shop.insthub.BeeFramework.activity.BaseActivity;
import cc.ewt.shop.insthub.BeeFramework.model.BusinessResponse;
import cc.ewt.shop.insthub.shop.ShopApp;
import cc.ewt.shop.insthub.shop.model.GoodDetailModel;
import cc.ewt.shop.insthub.shop.protocol.PLAYER;
import cc.ewt.shop.insthub.shop.protocol.STATUS;
import cc.ewt.shop.insthub.shop.utils.CustomProgressDialog;
import cc.ewt.shop.insthub.shop.utils.DialogUtil;
import cc.ewt.shop.insthub.shop.utils.StringUtil;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.QZoneSsoHandler;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class GoodsDescActivity extends BaseActivity implements
		BusinessResponse, View.OnClickListener {
	private ImageView back;
	private WebView webView;
	private String url;
	private TextView title;
	// Says which screen launched this one, and decides in initView how the title bar is filled;
	// null leaves the title empty.
	private String mJumpFlag;
	private PLAYER mPlayer;
	
	private final int LOGIN_BUT_NO_SHARE = 1;
	private final int LOGIN_HAS_OBTAIN = 2;
	// Request code for the login screen, used by onActivityResult to tell a login result apart
	// from social-login callbacks.
	private final int LOGIN_REQUEST = 3;
	// 领取优惠券
	private final int COUPON_CHECK = 1;
	private final int COUPON_ADD = 2;
	// 免费分享，成功后领取优惠券
	private final int SHARE_CHECK = 3;
	private final int SHARE_ADD = 4;

	private Dialog mObtainDialog;
	private Button mBtnObtainOK;
	private View mViewObtain;
	private TextView mTvObtainTitle, mTvObtainMsg;

	private View mViewShare;
	private Dialog mShareDialog;

	private SharedPreferences mSharedPre;
	// Empty when no user is logged in; coupon and share links check it before acting.
	private String mUserLogin;

	private UMSocialService mController;
	private SocializeListeners.SnsPostListener mShareListener;

	private GoodDetailModel mGoodDetailModel;
	private CustomProgressDialog mProgress = null;
	// Read by onClick when OK is pressed; -1 matches no coupon case, so OK then leaves the dialog
	// open.
	private int mOperationType = -1;
	
	private static final int MSG_PROGRESS_SHOW = 0;
	private static final int MSG_PROGRESS_DISMISS = 1;
	
    // Shows the progress dialog and hides it on the main thread, using the two message codes
    // above.
    private Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case MSG_PROGRESS_SHOW:
    			mProgress = CustomProgressDialog.createCustomProgressDialog(GoodsDescActivity.this);
    			mProgress.show();
    			break;
    		// mProgress exists only after MSG_PROGRESS_SHOW has run; a page done before it drops the
    		// pending show.
    		case MSG_PROGRESS_DISMISS:
    			removeMessages(MSG_PROGRESS_SHOW);
    			if (mProgress != null)
    				mProgress.dismiss();
    			break;
    		default:
    			break;
    		}
    	}
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helpweb);
		mActivityName = getString(R.string.goods_desc_activity_name);
		initView();
		initShare();
		initData();

	}
	
	// Everything here depends on the launching Intent; with a null Intent no view is bound.
	private void initView() {
		Intent intent = getIntent();
		if (intent != null) {
			url = intent.getStringExtra("url");
			mJumpFlag = getIntent().getStringExtra("JUMP_FLAG_FROM_FLAG");
			
			title = (TextView)findViewById(R.id.top_view_text);
			// Each known flag picks a title source: a fixed string, a "title" extra, a hidden
			// title, or the name of the PLAYER entity passed in. Any other flag leaves the
			// layout's default title.
			if (mJumpFlag == null) {
				title.setText("");
			} else {
				if (mJumpFlag.equals("JUMP_FLAG_FROM_GOOD_DETAIL")) {
					title.setText(getString(R.string.gooddetail_details));
				} else if (mJumpFlag.equals("JUMP_FLAG_FROM_HELP_CENTER")) {
					title.setText(getIntent().getStringExtra("title"));
				} else if (mJumpFlag.equals("JUMP_FLAG_FROM_SPECIAL_EVENT")) {
					title.setVisibility(View.GONE);
				} else if (mJumpFlag.equals("JUMP_FLAG_FROM_HOME")) {
					mPlayer = (PLAYER)intent.getSerializableExtra("PLAY_ENTITY");
					if (mPlayer != null) {
						title.setText(mPlayer.name);
					}
				}
			}
			back = (ImageView)findViewById(R.id.top_view_back);
			back.setOnClickListener(this);
			
			webView = (WebView) findViewById(R.id.help_web);
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			webSettings.setUseWideViewPort(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setSupportZoom(true);
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					// Only a fully loaded page dismisses the dialog, so partial progress keeps it
					// on screen.
					if (newProgress == 100) {
						handler.sendEmptyMessage(MSG_PROGRESS_DISMISS);
					}
				}
			});
			webView.setWebViewClient(new WebViewClient() {
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (StringUtil.isNotEmpty(url) == true) {
						// lastIndexOf(...) >= 0 works as a "contains" test; the page signals
						// coupon and share actions by navigating to these marker strings.
						if (url.lastIndexOf("objc_receive:FunReceive") >= 0) {
							if (StringUtil.isNotEmpty(mUserLogin) == true) {
								mGoodDetailModel.couponAdd(mUserLogin, COUPON_ADD);
							} else {
								jumpToLogin();
							}
						} else if (url.lastIndexOf("objc_share:FunShare") >= 0) {
							if (StringUtil.isNotEmpty(mUserLogin) == true) {
								mController.openShare(GoodsDescActivity.this, false);
							} else {
								jumpToLogin();
							}
						} else if (url.lastIndexOf("http://shop.example/") >= 0) {
							// The product id is the text between the last '/' and the last '.', so
							// ".../item/42.html" gives "42". With no dot after the last slash the
							// id stays empty, nothing opens, and the URL is still swallowed by the
							// return true below.
							int start = url.lastIndexOf("/");
							int end = url.lastIndexOf(".");
							String productIdStr = "";
							if (start >= 0 && end > start) {
								productIdStr = url.substring(start+1, end);
							}
							if (StringUtil.isNotEmpty(productIdStr) && StringUtil.isNumeric(productIdStr)) {
								Intent intent = new Intent(GoodsDescActivity.this, GoodDetailActivity.class);
								intent.putExtra("id", productIdStr);
								startActivity(intent);
								overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
							}
						} else {
							return false;
						}
						return true;
					}
					return false;
				}
				
				@SuppressLint("NewApi")
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					if (StringUtil.isNotEmpty(url)) {
						if (url.lastIndexOf("http://shop.example/") >= 0) {
							int start = url.lastIndexOf("/");
							int end = url.lastIndexOf(".");
							String productIdStr = "";
							if (start >= 0 && end > start) {
								productIdStr = url.substring(start+1, end);
							}
							if (StringUtil.isNotEmpty(productIdStr) && StringUtil.isNumeric(productIdStr)) {
								Intent intent = new Intent(GoodsDescActivity.this, GoodDetailActivity.class);
								intent.putExtra("id", productIdStr);
								startActivity(intent);
								overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
							}
						}
					}
					super.onPageStarted(view, url, favicon);
				}
			});
			/**********************优惠券弹出框****************************/
			mViewObtain = getLayoutInflater().inflate(R.layout.activity_obtain_item, null);
			mTvObtainTitle = (TextView)mViewObtain.findViewById(R.id.activity_obtain_title);
			mTvObtainMsg = (TextView)mViewObtain.findViewById(R.id.activity_obtain_msg);
			mBtnObtainOK = (Button)mViewObtain.findViewById(R.id.btn_activity_ok);
			mBtnObtainOK.setOnClickListener(this);
			// Both pop-ups are half the screen width.
			mObtainDialog = DialogUtil.createDialog(this, mViewObtain, ShopApp.ScreenWidth / 2, true);
			/**********************分享弹出框****************************/
			mViewShare = getLayoutInflater().inflate(R.layout.activity_share_item, null);
			mShareDialog = DialogUtil.createDialog(this, mViewShare, ShopApp.ScreenWidth / 2, true);
		}
	}

	private void initData() {
		// The file is private to this app. An empty "userlogin" stands for not logged in.
		mSharedPre = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// Read once here and again in onActivityResult, so a login done in LoginActivity is seen
		// without restarting this screen.
		mUserLogin = mSharedPre.getString("userlogin", "");
		mGoodDetailModel = new GoodDetailModel(GoodsDescActivity.this);
		// Without this listener, coupon and share answers from the model would never reach
		// OnMessageResponse.
		mGoodDetailModel.addResponseListener(GoodsDescActivity.this);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
			}
		}).start();
		// The 30 ms delay gives a page that finishes at once the chance to cancel the show before
		// any dialog appears.
		handler.sendEmptyMessageDelayed(MSG_PROGRESS_SHOW, 30);
		webView.loadUrl(url);
	}


	@Override
	public void onClick(View v) {
		// Only the coupon dialog's OK button and the back arrow are handled; clicks from other
		// views do nothing.
		switch (v.getId()) {
		case R.id.btn_activity_ok:
			switch (mOperationType) {
			case COUPON_CHECK:
				dismissObtainDialog();
				break;
			case COUPON_ADD:
				dismissObtainDialog();
				break;
			default:
				break;
			}
			break;
		case R.id.top_view_back:
			finish();
			break;
		}
	}

	private void dismissObtainDialog() {
		if (mObtainDialog != null) {
			mObtainDialog.dismiss();
		}
	}
	
	private void dismissShareDialog() {
		if (mShareDialog != null) {
			mShareDialog.dismiss();
		}
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status, int returnType) throws JSONException {
		if (jo == null) {
			return;
		}
		STATUS responseStatus = STATUS.fromJson(jo);
		if (responseStatus != null) {
			// state 1 marks a successful call; its data field is itself a JSON string, parsed
			// again to reach "result". A missing "result" throws JSONException to the caller.
			if (responseStatus.state == 1) {
				JSONObject jsonData = new JSONObject(responseStatus.data);
				if (jsonData != null) {
					String result = jsonData.getString("result");
					if (StringUtil.isNotEmpty(result)) {
						// 0：重新打开分享面板，其他：提示已分享
						if (returnType == SHARE_CHECK) {
							if (result.equals("0")) {
								mController.openShare(GoodsDescActivity.this, false);
							} else {
								toast(this, R.string.activity_share_shared);
							}
						} else if (returnType == SHARE_ADD) {
							// 0：领取失败，1：领取成功，2：已分享
							if (result.equals("0")) {
								toast(this, R.string.activity_share_add_error);
							} else if (result.equals("1")) {
								toast(this, R.string.activity_share_add_success);
							} else if (result.equals("2")) {
								toast(this, R.string.activity_share_shared);
							}
						} else if (returnType == COUPON_CHECK) {
							if (result.equals("0")) {
							} else if (result.equals("1")) {
							}
						} else if (returnType == COUPON_ADD) {
							// For COUPON_ADD, each result code from -1 to 4 has its own toast; any
							// other value shows nothing.
							if (result.equals("-1")) {
								toast(this, R.string.activity_coupon_add_error);
							} else if (result.equals("0")) {
								toast(this, R.string.activity_coupon_add_no_share);
							} else if (result.equals("1")) {
								toast(this, R.string.activity_coupon_add_success);
							} else if (result.equals("2")) {
								toast(this, R.string.activity_coupon_add_shared);
							} else if (result.equals("3")) {
								toast(this, R.string.activity_coupon_add_date_start);
							} else if (result.equals("4")) {
								toast(this, R.string.activity_coupon_add_date_over);
							}
						}
					}
				}
			}
		}
	}
	
	private void jumpToLogin() {
		Intent intentToLogin = new Intent(GoodsDescActivity.this, LoginActivity.class);
		// CLEAR_TOP drops any activities stacked above an existing LoginActivity instead of adding
		// a second one.
		intentToLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intentToLogin, LOGIN_REQUEST);
	}
	
    /**
     * 配置分享平台参数</br>
     */
    private void initShare() {
    	// Sets up the share panel that the page's share link opens: platforms, their order, the
    	// text and the completion listener.
    	mController = UMServiceFactory.getUMSocialService("com.umeng.share",
    		RequestType.SOCIAL);
    	//添加QQ平台
    	mController.getConfig().supportQQPlatform(this, getString(R.string.activity_share_qq_url));
    	//添加QQ空间
    	mController.getConfig().setSsoHandler(new QZoneSsoHandler(this));
    	//去除不支持的平台
    	mController.getConfig().removePlatform(SHARE_MEDIA.RENREN, 
    			SHARE_MEDIA.DOUBAN,
    			SHARE_MEDIA.EMAIL,
    			SHARE_MEDIA.SMS);
    	//设置平台排序输出
    	mController.getConfig().setPlatformOrder(SHARE_MEDIA.QQ,
    			SHARE_MEDIA.QZONE,
    			SHARE_MEDIA.WEIXIN,
    			SHARE_MEDIA.WEIXIN_CIRCLE,
    			SHARE_MEDIA.SINA);
    	// 设置分享内容
    	mController.setShareContent(getString(R.string.activity_share_content));
    	initWeixinShare();
    	
    	// A finished share with code 200 calls shareAdd with SHARE_ADD, so the coupon reward comes
    	// back through OnMessageResponse as a SHARE_ADD answer. Any other code gives no reward.
    	mShareListener = new SocializeListeners.SnsPostListener() {
    	    
    	    @Override
    	    public void onStart() {
    	        toast(GoodsDescActivity.this, R.string.activity_share_start);
    	    }
    	    
    	    @Override
    	    public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
	    		// 分享成功后领取优惠券
	    		if (eCode == 200) {
	    			mGoodDetailModel.shareAdd(mUserLogin, SHARE_ADD);
	    		}
    	    }
    	};
    	mController.getConfig().registerListener(mShareListener);
	}
    
    // WeChat chat and WeChat Moments are set up with the same app id and content URL, each with
    // its own title.
    private void initWeixinShare() {
    	String appID = "YOUR_WEIXIN_APP_ID";
    	String contentUrl = "http://www.umeng.com/social";
		//添加微信平台
		mController.getConfig().supportWXPlatform(this, appID, contentUrl)
				.setWXTitle("友盟社会化组件很不错");
		//支持微信朋友圈
		mController.getConfig().supportWXCirclePlatform(this, appID, contentUrl)
				.setCircleTitle("友盟社会化组件还不错...");
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, and the stored login is not read again.
		if(resultCode == RESULT_OK){
			mUserLogin = mSharedPre.getString("userlogin", "");
			// Any other request code is taken as a social-login callback and passed to the SSO
			// handler registered for that code, such as the QZone handler from initShare.
			if (requestCode != LOGIN_REQUEST) {
				UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
				if(ssoHandler != null){
			       ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			    }
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the share listener keeps a share that finishes after this screen closes from
		// calling shareAdd on the model cleared below.
		if (mController != null) {
			mController.getConfig().unregisterLisreners(mShareListener);
			mShareListener = null;
			mController = null;
		}
		if (mGoodDetailModel != null) {
			mGoodDetailModel.removeResponseListener(this);
			mGoodDetailModel = null;
		}
		if (handler != null) {
			// Dropping queued messages keeps a pending MSG_PROGRESS_SHOW from opening a dialog on
			// a destroyed activity.
			handler.removeCallbacksAndMessages(null);
		}
		if (mProgress != null) {
			mProgress.dismiss();
		}
	}
}
