/*
 * Settings screen whose rows clear the cache, call the service phone, open feedback, help, about
 * and a web page, check for a new version, and log out. It implements BusinessResponse, and
 * OnMessageResponse routes each reply by the returnType constant passed with the request. A config
 * reply fills in the service phone number. A logout reply with state 1 removes the stored login
 * keys and restarts MainTabActivity in a fresh task. Config is requested only when no shared
 * ConfigModel or no loaded config exists, and the listener is removed again in onDestroy. Cache
 * clearing runs off the UI thread in ClearCacheTask.
 */
package cc.ewt.shop.insthub.shop.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.ewt.shop.R;
import com.androidquery.callback.AjaxStatus;
import cc.ewt.shop.insthub.BeeFramework.activity.BaseActivity;
import cc.ewt.shop.insthub.BeeFramework.activity.WebViewActivity;
import cc.ewt.shop.insthub.BeeFramework.model.BusinessResponse;
import cc.ewt.shop.insthub.shop.fragment.MainTabActivity;
import cc.ewt.shop.insthub.shop.model.ConfigModel;
import cc.ewt.shop.insthub.shop.model.LoginModel;
import cc.ewt.shop.insthub.shop.model.ShoppingCartModel;
import cc.ewt.shop.insthub.shop.protocol.SESSION;
import cc.ewt.shop.insthub.shop.protocol.STATUS;
import cc.ewt.shop.insthub.shop.utils.PhotoUtils;
import cc.ewt.shop.insthub.shop.utils.UpdateNewVersion;
import cc.ewt.shop.insthub.shop.widget.CustomAlertDialog;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {
	/**
	 * Request tags passed to the models and echoed back as returnType, so OnMessageResponse can
	 * tell config replies from logout replies.
	 */
	private static final int REP_TYPE_CONFIG = 1;
	private static final int REP_TYPE_LOGOUT = 2;
	
    private LinearLayout clearCache;
    private LinearLayout advice;
    private LinearLayout help;
    private LinearLayout about; 
    private LinearLayout update;
    private Button exitLogin;
    private SharedPreferences shared;
    /**
     * Kept so clearData can remove login entries from the "userInfo" preferences.
     */
    private SharedPreferences.Editor editor;
    private String uid;
    private String clientKey;

    private LoginModel mLoginModel;
	private TextView title;
	private LinearLayout settingMobileLayout;
	private LinearLayout settingWebLayout;
	private TextView mobile;
    
	private CustomAlertDialog.Builder mBuilder;
	private CustomAlertDialog mDialog;
	private UpdateNewVersion mCheckNewVersionService;
	/**
	 * Set to false while an upgrade action runs, so a second callback arriving during that call is
	 * ignored.
	 */
	private boolean mIsFirstCheckVersion = true;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.setting);
		mActivityName = getString(R.string.setting_activity_name);
		
	    mLoginModel = new LoginModel(this);

		shared = getSharedPreferences("userInfo", MODE_PRIVATE);
		editor = shared.edit();

		// Both branches register this activity as a listener before requesting config, so the
		// REP_TYPE_CONFIG reply reaches OnMessageResponse. getInstance() is called right after
		// construction, so the code relies on the constructor having set the shared instance.
		if (ConfigModel.getInstance() == null) {
			ConfigModel configModel = new ConfigModel(this);
			configModel.addResponseListener(this);
			ConfigModel.getInstance().getConfig(REP_TYPE_CONFIG);
		} else if (ConfigModel.getInstance().config == null) {
			ConfigModel.getInstance().addResponseListener(this);
			ConfigModel.getInstance().getConfig(REP_TYPE_CONFIG);
		}	
	    
		title = (TextView)findViewById(R.id.top_view_text);
 		String set = this.getBaseContext().getResources()
				.getString(R.string.setting);
		title.setText(set);
		
		clearCache = (LinearLayout) findViewById(R.id.setting_clear_cache);
		settingMobileLayout = (LinearLayout) findViewById(R.id.setting_mobile_layout);
		settingMobileLayout.setOnClickListener(this);
		
		settingWebLayout = (LinearLayout) findViewById(R.id.setting_web_layout);
		settingWebLayout.setOnClickListener(this);
		
		mobile = (TextView) findViewById(R.id.setting_mobile);
		
		// Shows the phone immediately when config is already loaded; otherwise it is filled in
		// when the config reply arrives.
		if(ConfigModel.getInstance().config != null && ConfigModel.getInstance().config.service_phone != null) {
			mobile.setText(ConfigModel.getInstance().config.service_phone);
		}
		
		advice = (LinearLayout) findViewById(R.id.setting_advice);
		about = (LinearLayout) findViewById(R.id.setting_about);
		update = (LinearLayout) findViewById(R.id.setting_update);
		exitLogin = (Button) findViewById(R.id.setting_exitLogin);	
		help = (LinearLayout) findViewById(R.id.setting_help);
		help.setOnClickListener(this); 

		clearCache.setOnClickListener(this);
		update.setOnClickListener(this);
		advice.setOnClickListener(this);
		about.setOnClickListener(this);
		
		exitLogin.setOnClickListener(this);

		// An empty stored uid (the default when the key is absent) is treated as logged out, so
		// the logout button is hidden.
		if(shared.getString("uid", "").equals("")){
			exitLogin.setVisibility(View.GONE);
		}else{
			exitLogin.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		String eventId = "";
		switch (v.getId()) {
		case R.id.setting_clear_cache:
			eventId = getString(R.string.setting_clear_cache);
			
			// In these dialogs the positive button carries the cancel label and the negative
			// button the confirm label, so the confirm action sits in setNegativeButton.
			mBuilder = new CustomAlertDialog.Builder(this);
			mDialog = mBuilder.setTitle("温馨提示").setMessage("确定清除缓存")
							.setPositiveButton(R.string.dialog_cancel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											mDialog.dismiss();
										}
									})
							.setNegativeButton(R.string.dialog_ensure,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											mDialog.dismiss();
											clearCache();
										}
									}).create();
			mDialog.setCancelable(true);
			mDialog.show();
			
			break;
		case R.id.setting_mobile_layout:
			eventId = getString(R.string.setting_mobile_layout);
			
			mBuilder = new CustomAlertDialog.Builder(this);
			mDialog = mBuilder.setTitle(R.string.call_or_not).setMessage(mobile.getText().toString())
							.setPositiveButton(R.string.dialog_cancel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											mDialog.dismiss();
										}
									})
							.setNegativeButton(R.string.dialog_ensure,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											mDialog.dismiss();
										    // ACTION_CALL dials the number shown on screen
										    // directly instead of opening the dialer.
										    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile.getText()));
											startActivity(intent);
										}
									}).create();
			mDialog.setCancelable(true);
			mDialog.show();
			
			break;
		case R.id.setting_advice:
			eventId = getString(R.string.setting_advice);
			Intent intent = new Intent(SettingActivity.this,FeedBackActivity.class);
			startActivity(intent);
			break;

		case R.id.setting_help:
			eventId = getString(R.string.setting_help);
			Intent in = new Intent(SettingActivity.this,HelpListActivity.class);
			startActivity(in);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;

        case R.id.setting_update:
			eventId = getString(R.string.setting_update);
			checkNewVersion();
			break;
			
		case R.id.setting_about:
			eventId = getString(R.string.setting_about);
			Intent i = new Intent(SettingActivity.this,AboutAppActivity.class);
			startActivity(i);
			break;
		case R.id.setting_web_layout:
			eventId = getString(R.string.setting_about_us);
            Intent it = new Intent(SettingActivity.this,WebViewActivity.class);
            it.putExtra("weburl","http://www.shop.example");
            it.putExtra("webtitle","经销商介绍");
            startActivity(it);
            break;
		case R.id.setting_exitLogin:
			eventId = getString(R.string.setting_exitLogin);

			mBuilder = new CustomAlertDialog.Builder(this);
			mDialog = mBuilder.setTitle(R.string.exit).setMessage(R.string.ensure_exit)
							.setPositiveButton(R.string.dialog_cancel,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											mDialog.dismiss();
										}
									})
							.setNegativeButton(R.string.dialog_ensure,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											mDialog.dismiss();
											// Copies the stored uid and sid into SESSION before
											// the logout request, and registers the listener first
											// so the REP_TYPE_LOGOUT reply is delivered.
											uid = shared.getString("uid", "");
											clientKey = shared.getString("clientkey", "");
											SESSION.getInstance().uid = uid;
											SESSION.getInstance().sid = shared.getString("sid", "");
											mLoginModel.addResponseListener(SettingActivity.this);
											mLoginModel.logout(uid, clientKey, REP_TYPE_LOGOUT);
										}
									}).create();
			mDialog.setCancelable(true);
			mDialog.show();

			break;
		default:
			break;
		}
		sendAnalyticsEvents(this, eventId);
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status, int returnType) throws JSONException {
		if(returnType == REP_TYPE_CONFIG) {
			if(ConfigModel.getInstance().config != null && ConfigModel.getInstance().config.service_phone != null) {
				mobile.setText(ConfigModel.getInstance().config.service_phone);
			}
			
		} else if (returnType == REP_TYPE_LOGOUT) {
			// A null body produces no toast and leaves the user logged in.
			if (jo != null) {
				STATUS response = STATUS.fromJson(jo);
				if (response != null && response.state == 1) {
					clearData();
					toast(this, R.string.setting_logout_success);
					Intent it = new Intent(this, MainTabActivity.class);
					// CLEAR_TOP with CLEAR_TASK starts MainTabActivity in a new task, and finish
					// removes this screen as well.
					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(it);
					finish();
				} else {
					toast(this, R.string.setting_logout_error);
				}
			}
		}

	}
	
	/**
	 * Removes the identity and profile keys, and keeps the saved password key only when auto-login
	 * is on. commit writes synchronously before the cart count is reset to 0.
	 */
	private void clearData() {
		editor.remove("uid");
		editor.remove("clientkey");
		editor.remove("userlogin");
		editor.remove("usermobile");
		editor.remove("head_picture_path");
		editor.remove("address_model_person_name");
		if(!shared.getBoolean("user_auto_login", false)) {
			editor.remove("login_check_pass");
		}
		editor.commit();
		ShoppingCartModel.goods_num = 0;
	}

	@Override
	protected void onDestroy() {
		// Unregisters from the shared ConfigModel so a late config reply does not reach a
		// destroyed activity.
		if(ConfigModel.getInstance() != null) {
			ConfigModel.getInstance().removeResponseListener(this);
		}
		super.onDestroy();
	}
	
	private void clearCache() {
		new ClearCacheTask().execute(true);
	}
	
	/**
	 * Clears the ImageLoader disc and memory caches, then measures and empties the app cache
	 * directory in the background. onPostExecute reports the measured size on the UI thread.
	 */
	class ClearCacheTask extends AsyncTask<Boolean, Void, String> {
		private long cacheSize;
		
		@Override
		protected String doInBackground(Boolean... params) {
		    ImageLoader imageLoader = ImageLoader.getInstance();
		    imageLoader.clearDiscCache();
		    imageLoader.clearMemoryCache();
		    
			File cacheDir = getCacheDir();
			// Measured before deletion so the toast reports how much was freed.
			cacheSize = PhotoUtils.getFolderSize(cacheDir); 
			delAllFile(cacheDir.getPath());
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String toastStr = String.format(getString(R.string.setting_clean_cache_success), PhotoUtils.getFileSize(cacheSize));// 清除缓存成功
			toast(SettingActivity.this, toastStr);
		}
	} 
    /**
     * Deletes the contents of a directory but not the directory itself. It returns false for a
     * missing path or a plain file, and true only if at least one subdirectory was removed. For
     * example, a directory holding only files is emptied but still returns false.
     */
    public static  boolean delAllFile(String path) {
        boolean flag = false;
        File file = new File(path);
        if (!file.exists()) {
          return flag;
        }
        if (!file.isDirectory()) {
          return flag;
        }
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
           // Avoids a doubled separator when the given path already ends with one.
           if (path.endsWith(File.separator)) {
              temp = new File(path + tempList[i]);
           }
           else {
               temp = new File(path + File.separator + tempList[i]);
               System.out.println("清除缓存"+temp);
           }
           if (temp.isFile()) {
              temp.delete();
           }
           if (temp.isDirectory()) {
              // A directory's contents are deleted first because File.delete does not remove a
              // non-empty directory.
              delAllFile(path + "/" + tempList[i]);//先删除文件夹里面的文件
              delFolder(path + "/" + tempList[i]);//再删除空文件夹
              flag = true;
           }
        }
        return flag;
      }

    /**
     * Empties a folder through delAllFile and then deletes the now-empty folder. Exceptions are
     * printed and swallowed.
     */
    public static void delFolder(String folderPath) {
        try {

           delAllFile(folderPath); //删除完里面所有内容
           File folder = new File(folderPath);
           folder.delete(); //删除空文件夹

        }

        catch (Exception e) {
           e.printStackTrace();
        }
    }
    
	/**
	 * Builds an UpdateNewVersion whose listener reacts to the check result. An optional upgrade
	 * calls versionUpgrade and a required one calls updateClick, each guarded by
	 * mIsFirstCheckVersion. checkUpgrade then starts the check.
	 */
	private void checkNewVersion() {
		mCheckNewVersionService = new UpdateNewVersion(SettingActivity.this,
				true, new UpdateNewVersion.NewVersionListener() {
					@Override
					public void optionalUpgrade() {
						if (mIsFirstCheckVersion == true) {
							mIsFirstCheckVersion = false;
							mCheckNewVersionService.versionUpgrade();
							mIsFirstCheckVersion = true;
						}
					}

					@Override
					public void onNetWorkError(boolean mustUpgrade) {
						// A network error resets the guard so the next check can act.
						mIsFirstCheckVersion = true;
					}

					@Override
					public void mustUpgrade(boolean mustUpgrade) {
						if (mIsFirstCheckVersion == true) {
							mIsFirstCheckVersion = false;
							mCheckNewVersionService.updateClick();
							mIsFirstCheckVersion = true;
						}
					}
				});
		mCheckNewVersionService.checkUpgrade();

	}

}
