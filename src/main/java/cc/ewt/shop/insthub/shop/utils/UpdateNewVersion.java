/*
 * Checks the server for a newer app version and drives its download and install. The constructor
 * registers this object as the response listener of a UserInfoModel and builds the prompt dialog,
 * the progress dialog and the AppDownloader. checkUpgrade sends the request, and OnMessageResponse
 * compares the returned version code with the installed one and tells the NewVersionListener
 * whether an upgrade is forced or optional. The host then calls versionUpgrade to show the prompt,
 * whose confirm button leads to updateClick, which starts the download. Progress callbacks update
 * the dialog, and its install button kills the process after calling install.
 */
package cc.ewt.shop.insthub.shop.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cc.ewt.shop.R;
import com.androidquery.callback.AjaxStatus;
import cc.ewt.shop.insthub.BeeFramework.model.BusinessResponse;
import cc.ewt.shop.insthub.shop.ShopApp;
import cc.ewt.shop.insthub.shop.model.UserInfoModel;
import cc.ewt.shop.insthub.shop.protocol.STATUS;
import cc.ewt.shop.insthub.shop.protocol.VERSIONINFO;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateNewVersion implements BusinessResponse  {
	public static final int ID = 1;
	/**
	 * Request code passed to versionUpdate and matched against returnType in OnMessageResponse,
	 * which ignores any other code.
	 */
	private final int SYSTEM_VERSION_UPGRADE = 2;
	/**
	 * Monitor held only while checkUpgrade issues the request.
	 */
	private Object lock = new Object();
	//更新
	private TextView mBtnVersionOK;//更新
	private TextView mBtnVersionCancel;//取消更新

	private Dialog mUpdateDlg;//弹出提示框
	private Activity mActivity;
	//校验版本请求
	private UserInfoModel mUserInfoModel;
	//是否别的操作
	private boolean mNeverCloseApp;
	//消息处理
	private NotificationManager mNotificationManager;
	private View mViewVersionDialog;
	//进度条
	private ProgressDialog mProgressDialog;
	//更新接口
	private NewVersionListener mListener;
	/**
	 * Set by a successful version response and read by updateClick and the install button; onError
	 * resets it to null.
	 */
	private VERSIONINFO mVersionInfo;
	private AppDownloader.DownloadProgressListener mDownloadProgressListener;
	private AppDownloader mDownloader;
	
	public UpdateNewVersion(Activity act,NewVersionListener listener){
		this(act,false,listener);
	}
	public UpdateNewVersion(Activity act, boolean neverCloseApp, NewVersionListener listener){
		mActivity = act;
		mNeverCloseApp = neverCloseApp;
		mNotificationManager = (NotificationManager)act.getSystemService(Context.NOTIFICATION_SERVICE);
		mUserInfoModel = new UserInfoModel(act);
		mUserInfoModel.addResponseListener(this);
		initUpdateVariable(listener);
	}
	
	/**
	 * 初始化变量
	 */
	private void initUpdateVariable(NewVersionListener listener) {
		mViewVersionDialog =LayoutInflater.from(mActivity).inflate(R.layout.dialog_layout, null) ;
		// Dialog width is five sixths of ShopApp.ScreenWidth, e.g. 900 for a screen 1080 wide.
		mUpdateDlg =DialogUtil.createDialog(mActivity, mViewVersionDialog, ShopApp.ScreenWidth / 6 * 5, true);
		//新版本更新提示
		 final TextView tvTitle =(TextView)mViewVersionDialog.findViewById(R.id.dialog_title);
		 final TextView tvMsg =(TextView) mViewVersionDialog.findViewById(R.id.dialog_message);
		 tvTitle.setText(mActivity.getString(R.string.version_update_dialog_title));
		 tvMsg.setText(mActivity.getString(R.string.version_update_dialog_msg));
		 
		 //更新
		 mBtnVersionOK =(TextView)mViewVersionDialog.findViewById(R.id.yes);
		 //取消
		 mBtnVersionCancel =(TextView)mViewVersionDialog.findViewById(R.id.no);
		 mBtnVersionOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mUpdateDlg.dismiss();
				updateClick();
			}
		});
		 mBtnVersionCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mUpdateDlg.dismiss();
			}
		});
		 mUpdateDlg.setContentView(mViewVersionDialog);
		 
		 //初始化进度条
		 mProgressDialog = new  CustomProgressDialog(mActivity);
		 mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		 mProgressDialog.setMessage(mActivity.getString(R.string.version_down_loading_app));
		 mProgressDialog.setCancelable(false);
		 mProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, mActivity.getString(R.string.version_update_install), new DialogInterface.OnClickListener() {

	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                // Pressing install calls install on the downloaded version and then kills this
	                // process at once, so nothing after it runs.
	                mDownloader.install(mVersionInfo);
	                Process.killProcess(Process.myPid());//结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
	            }
	        });
		 mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mActivity.getString(R.string.version_update_install_close), new DialogInterface.OnClickListener() {

	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	                // Closing hides the dialog and calls setUpdateCancel(false) on the downloader.
	                mDownloader.setUpdateCancel(false);
	            }
	        });

		 mListener = listener;
		 mDownloadProgressListener = new AppDownloader.DownloadProgressListener() {
	            @Override
	            public void onDownloading(final int progress, final int max) {
	                // Updates are posted through runOnUiThread so the dialog is changed only on
	                // the UI thread; max is set before progress on every update.
	                mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
		                    mProgressDialog.setMax(max);
		                    mProgressDialog.setProgress(progress);
						}
					});
	               
	            }

	            @Override
	            public void onDownloadComplete() {
	            	mActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							//判断当前的activity是否已经结束
							if(mProgressDialog != null && mProgressDialog.getButton(DialogInterface.BUTTON_POSITIVE) != null){
								// getButton returns null until the dialog has been created, so a
								// completion before the dialog was ever shown changes nothing;
								// otherwise the bar is filled and install is enabled.
								mProgressDialog.setProgress(mProgressDialog.getMax());
								mProgressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
							}
						}
					});
	                
	            }

	            @Override
	            public void onError(final boolean isUpgradeMust) {
	                mActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(mListener != null){
								// The listener gets the stored isUpgrade flag, not the
								// isUpgradeMust argument, which only decides whether to exit after
								// a delay.
								mListener.onNetWorkError(mVersionInfo.isUpgrade);
							}
							
							if(isUpgradeMust){
								
								exitLater();//异常错误之后直接退出
							}
							// With the version info cleared, updateClick needs another successful
							// check before it can start a download.
							mVersionInfo = null;
						}
					});
	                
	            }
	        };
	        //new 一个下载器		
	        mDownloader = new AppDownloader(mActivity, mDownloadProgressListener);
	}
	/**
	 * 检查服务器是否需要更新
	 */
	public void checkUpgrade() {
        synchronized (lock) {
        	// The reply arrives through OnMessageResponse with returnType SYSTEM_VERSION_UPGRADE.
        	mUserInfoModel.versionUpdate(SYSTEM_VERSION_UPGRADE);
        }
    }
	/**
	 * 版本更新,在上层Activity调用 
	 */
	public void versionUpgrade(){
		// updateClick, reached from this prompt, reads mVersionInfo, which is set only by a
		// successful check.
		if(mUpdateDlg != null){
			mUpdateDlg.show();
		}
	}
	
	public void updateClick() {
		// Without mounted external storage, the user is told so and the app exits one second
		// later.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(mActivity, R.string.version_update_no_sdcard, Toast.LENGTH_SHORT).show();
            exitLater();//检测不到 SD卡，直接退出应用程序
            return;
        }
        
        //判断Activity是否有效,无效的话不能显示dialog
        if(!mActivity.isFinishing()){
        	mProgressDialog.show();
        }
        // The install button is disabled at each start and re-enabled only by onDownloadComplete.
        mProgressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);//触发下载，设置安装按钮为不可用
        //如果是没有在下载的话，才进行下载
        if(!mDownloader.isDownloading()){
            mDownloader.download(mVersionInfo.fileUrl, mVersionInfo.appSize, mVersionInfo.isUpgrade);
        }
   	}
	/**
	 * 进入下一步
	 */
	private void  doUpgradeLater(){
		//如果版本信息有效的话进行处理
		if(mVersionInfo != null){
			//如果是强制更新的话
			if(mVersionInfo.isUpgrade){
				if(!mNeverCloseApp){//不是别的处理
					Process.killProcess(Process.myPid());
				}
			}
			mVersionInfo = null;
		}
	}
	
	/**
	 * Waits 1000 ms on a Timer thread, then cancels this app's notifications and kills the
	 * process.
	 */
	private void exitLater() {
        //kill所有应用
		new Timer().schedule(new TimerTask() {
	        @Override
	        public void run() {
	            mNotificationManager.cancelAll();
	            Process.killProcess(Process.myPid());
	        }
	    }, 1000);
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo,
			AjaxStatus status, int returnType) throws JSONException {
		// Responses with an empty url are ignored, as is any returnType other than
		// SYSTEM_VERSION_UPGRADE.
		if(StringUtil.isNotEmpty(url)){
			switch (returnType) {
			case SYSTEM_VERSION_UPGRADE:{
				STATUS responseStatus = STATUS.fromJson(jo);
				if(responseStatus != null){
					// Only state 1 is handled; a null status or any other state gives no callback
					// and no toast.
					if(responseStatus.state == 1){//正常获取
						// data holds a JSON string, which is parsed again to build the version
						// info.
						mVersionInfo = VERSIONINFO.fromJson(new JSONObject(responseStatus.data));
						if(mVersionInfo != null){
							// The server code is parsed as an int, so a non-numeric value throws
							// NumberFormatException. For example, a server "12" against installed
							// 11 leads to a callback, while "11" shows the no-update toast.
							final String serviceCode = mVersionInfo.versionCode;
							final int localCode = PackageUtil.getVersionCode();
							if(mVersionInfo.isUpgrade){//强制升级
								// Forced path: a server code not above the installed one only
								// shows the toast; otherwise mustUpgrade receives isUpgrade, which
								// is always true here.
								if ((Integer.parseInt(serviceCode)) <= localCode) {
		                            Toast.makeText(mActivity, mActivity.getString(R.string.version_update_no_update), Toast.LENGTH_LONG).show();
		                        } else {
		                        	mListener.mustUpgrade(mVersionInfo.isUpgrade);		                        	
		                        }
							}
							else{//非强制升级
								// Optional path: only a strictly higher server code calls
								// optionalUpgrade.
								if (Integer.parseInt(serviceCode) > localCode) {
									mListener.optionalUpgrade();									                                   
		                        } else {
		                            Toast.makeText(mActivity, mActivity.getString(R.string.version_update_no_update), Toast.LENGTH_LONG).show();
		                        }
							}							
						}
						else{
							// Version data that cannot be parsed is reported as a non-forced
							// network error.
							mListener.onNetWorkError(false);
						}
					}
				}
			}
				break;

			default:
				break;
			}
		}
	}
	/**
	 * 版本检查结果回调
	 */

	public interface NewVersionListener{
		/**
		 * Called with false from OnMessageResponse when the version data cannot be parsed, and
		 * from download errors with the stored isUpgrade flag.
		 */
		public abstract void onNetWorkError(boolean isUpgradeMust);//网络错误
		public abstract void mustUpgrade(boolean isUpgradeMust);//强制升级
		public abstract void optionalUpgrade();//非强制升级
	}

	/**
     * 自定义ProgressDialog
     */
    public class CustomProgressDialog extends ProgressDialog{

        public CustomProgressDialog(Context context) {
            super(context);
        }

        /**
         * 创建时隐藏进度数字
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            try {
                // Looks among the fields declared by the direct superclass for one named
                // mProgressNumber, ignoring case, and sets its TextView to GONE by reflection. If
                // no field matches, nothing changes, and a reflection failure is only printed, so
                // the dialog still works.
                Method method = TextView.class.getMethod("setVisibility", int.class);
                Field[] fields = this.getClass().getSuperclass().getDeclaredFields();
                for (Field field : fields) {
                    if ("mProgressNumber".equalsIgnoreCase(field.getName())) {
                        field.setAccessible(true);
                        TextView t = (TextView) field.get(this);
                        method.invoke(t, View.GONE); // 将进度数字隐藏
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
