/*
 * Shows the user's name and avatar and lets them replace the avatar with a camera or gallery
 * image, uploaded through UserInfoModel. Tapping the avatar row opens a reusable dialog whose
 * buttons start the camera or the gallery picker. onActivityResult compresses the returned bitmap
 * to the temp path and uploads it with the stored clientkey and userlogin. On a state-1 reply,
 * OnMessageResponse stores the returned URL, shows the bitmap, writes a local copy and deletes the
 * temp file. On later starts, onCreate loads that local copy whenever the URL preference is set.
 */
package cc.ewt.shop.insthub.shop.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.ewt.shop.R;
import com.androidquery.callback.AjaxStatus;
import cc.ewt.shop.insthub.BeeFramework.activity.BaseActivity;
import cc.ewt.shop.insthub.BeeFramework.model.BusinessResponse;
import cc.ewt.shop.insthub.BeeFramework.view.RoundedWebImageView;
import cc.ewt.shop.insthub.BeeFramework.view.WebImageView;
import cc.ewt.shop.insthub.shop.ProtocolConst;
import cc.ewt.shop.insthub.shop.ShopApp;
import cc.ewt.shop.insthub.shop.model.UserInfoModel;
import cc.ewt.shop.insthub.shop.protocol.STATUS;
import cc.ewt.shop.insthub.shop.protocol.USER;
import cc.ewt.shop.insthub.shop.utils.DialogUtil;
import cc.ewt.shop.insthub.shop.utils.PhotoUtils;
import cc.ewt.shop.insthub.shop.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {

    /**
     * Milliseconds dismissPopupwindow waits before closing mPopupWindow.
     */
    public static final int Delayed = 300;

    /**
     * Side length in pixels that getCutImage scales the crop to; PHOTO_QUALITY is its JPEG quality
     * on the 0 to 100 scale, so maximum.
     */
    public static final int PHOTO_SIZE = 130;
    public static final int PHOTO_QUALITY = 100;
    public static final int BUFFER_SIZE = 1024;
    public static final int REP_TYPE_UPLOAD_HEAD_IMAGE = 1;

    public static final int MSG_UPDATE_USER_INFO = 0;
    public static final int MSG_PHOTO_UPLOAD_SUCCESS = 4;
    public static final int MSG_PHOTO_UPLOAD_FAIL = 5;

    // 拍照
    public static final int PHOTO_REQUEST_TAKEPHOTO = 1;
    // 从相册中选择
    public static final int PHOTO_REQUEST_GALLERY = 2;
    // 剪切照片
    public static final int PHOTO_REQUEST_CUT = 3;

    /**
     * Gzip target of uploadHeadImage at the external storage root, resolved once when the class
     * loads.
     */
    public static File GZIP_FILE = new File(Environment.getExternalStorageDirectory(), "TempHeadImage.gz");


    /**
     * Upload source path; the temp file is deleted after a state-1 reply or a null reply.
     * mFilePath is the copy kept for display.
     */
    private String mTempFilePath;
    private String mFilePath;


    private ImageView back;
    private TextView title;
    private RelativeLayout mLayoutHeadImage;


    /**
     * Cached handle on ProtocolConst.FILEPATH; once it is set, setHeadImage skips the directory
     * check.
     */
    private File file;
    private View mWindowView;
    private PopupWindow mPopupWindow;
    /**
     * Set by dismissPopupwindow and never cleared in this class, so the delayed popup dismissal is
     * posted at most once per instance.
     */
    private boolean mIsPopupWindowDismiss;
    private Dialog mCustomDialog;

    /**
     * Last bitmap from the camera or gallery; OnMessageResponse shows it and saves it after a
     * successful upload.
     */
    private Bitmap bitmap;

    private TextView mTvName;
    private WebImageView mIvHeadView;
    private SharedPreferences shared;
    private UserInfoModel mUserInfoModel;
    private USER mUserModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_info_activity);
        mActivityName = getString(R.string.personal_activity_name);

        shared = getSharedPreferences("userInfo", MODE_PRIVATE);
        Intent intent = getIntent();
        if (intent != null) {
            mUserModel = (USER) intent.getSerializableExtra("user_model");
        }

        mTempFilePath = ProtocolConst.FILEPATH + "/temp.jpg";// 上传服务器的头像
        mFilePath = ProtocolConst.FILEPATH + "/localtemp.jpg";// 本地文件头像

        back = (ImageView) findViewById(R.id.top_view_back);

        title = (TextView) findViewById(R.id.top_view_text);
        title.setText(getString(R.string.person_title));

        mTvName = (TextView) findViewById(R.id.person_name);
        mIvHeadView = (RoundedWebImageView) findViewById(R.id.person_head_image);
        mLayoutHeadImage = (RelativeLayout) findViewById(R.id.personal_info_headimage);
        mLayoutHeadImage.setOnClickListener(this);
        back.setOnClickListener(this);

        // Uses the real name and falls back to the login when TrueName is empty; with no
        // user_model, the name view keeps its layout text.
        if (mUserModel != null) {
            if (StringUtil.isNotEmpty(mUserModel.TrueName)) {
                mTvName.setText(mUserModel.TrueName);
            } else {
                mTvName.setText(mUserModel.UserLogin);
            }
        }

        // head_picture_path holds the server URL saved after an upload, but here it only signals
        // that a local copy was written, and the image is decoded from mFilePath. The mFilePath
        // test always passes because it is assigned above, and decodeFile returns null when the
        // file is missing, which leaves the view empty.
        String localHeadPicture = shared.getString("head_picture_path", "");
        if (StringUtil.isNotEmpty(localHeadPicture) && StringUtil.isNotEmpty(mFilePath)) {
            Bitmap bitmap = BitmapFactory.decodeFile(mFilePath);
            mIvHeadView.setImageBitmap(bitmap);
        } else {
            mIvHeadView.setImageResource(R.drawable.profile_no_avarta_icon);
        }
        // Registers for upload replies so they reach OnMessageResponse; onDestroy removes the
        // listener.
        mUserInfoModel = new UserInfoModel(this);
        mUserInfoModel.addResponseListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                finish();
                break;
            case R.id.personal_info_headimage:
                showHeadImageDialog(v);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (mUserInfoModel != null) {
            mUserInfoModel.removeResponseListener(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled camera, picker or crop does nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTO_REQUEST_TAKEPHOTO:

                    // Without an output URI, the camera returns a small thumbnail Bitmap in the
                    // "data" extra, and that thumbnail is what gets uploaded.
                    bitmap = (Bitmap) data.getExtras().get("data");
                    // The bitmap is written to the temp path first because uploadHeadImage sends
                    // the file at mTempFilePath, not the bitmap.
                    setHeadImage(bitmap, mTempFilePath);
                    mUserInfoModel.uploadHeadImage(shared.getString("clientkey", ""), shared.getString("userlogin", ""), mTempFilePath, REP_TYPE_UPLOAD_HEAD_IMAGE);

                    break;
                case PHOTO_REQUEST_GALLERY:
                    if (data != null) {
                        Uri picUri = data.getData();
                        // The gallery reply carries a content URI, which PhotoUtils turns into a
                        // bitmap before the same compress-and-upload steps.
                        bitmap = PhotoUtils.getBitmapFromUri(picUri);
                        setHeadImage(bitmap, mTempFilePath);
                        mUserInfoModel.uploadHeadImage(shared.getString("clientkey", ""), shared.getString("userlogin", ""), mTempFilePath, REP_TYPE_UPLOAD_HEAD_IMAGE);
                    }
                    break;
                case PHOTO_REQUEST_CUT:
                    if (data != null) {
                        // The crop result is only gzipped by uploadHeadImage; this branch sends no
                        // upload request.
                        uploadHeadImage(data);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    private void showHeadImageDialog(View parent) {
        // The dialog is built once and reused until dismissPopupwindow nulls it, after which the
        // next tap builds a new one. The width divides before multiplying: a ScreenWidth of 1079
        // gives 134 * 7 = 938.
        if (mCustomDialog == null) {
            mWindowView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.head_list_item, null);
            mCustomDialog = DialogUtil.createDialog(this, mWindowView, ShopApp.ScreenWidth / 8 * 7, true);
        }
        // Listeners are attached again on every show, and each setOnClickListener replaces the
        // previous one; the camera button is also made visible each time.
        headCamera(mWindowView);
        headGallery(mWindowView);
        headCancel(mWindowView);
        mCustomDialog.show();
    }

    /**
     * 设置头像
     */
    private void setHeadImage(Bitmap photo, String path) {
        // Null input writes nothing and leaves any earlier file at that path in place.
        if (photo == null) {
            return;
        }

        // mkdirs creates ProtocolConst.FILEPATH and any missing parents before compressBitmap
        // writes into it.
        if (file == null) {
            file = new File(ProtocolConst.FILEPATH);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        PhotoUtils.compressBitmap(photo, path);
    }

    /**
     * 拍照 事件
     */
    private void headCamera(View view) {
        Button mImageCaptureBtn = (Button) view.findViewById(R.id.btn_head_image_Capture);
        mImageCaptureBtn.setVisibility(View.VISIBLE);
        mImageCaptureBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog closes before the camera starts; without an SD card, only a toast is
                // shown.
                dismissPopupwindow();
                if (PhotoUtils.hasSdcard()) {
                    sendAnalyticsEvents(PersonalActivity.this, getString(R.string.personal_head_camera));
                    Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(it, PHOTO_REQUEST_TAKEPHOTO);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                } else {
                    PersonalActivity.this.toast(PersonalActivity.this, getString(R.string.person_photo_not_has_sdcard));
                }
            }
        });
    }

    /**
     * 从相册选择
     */
    private void headGallery(View view) {
        Button mImagePickBtn = (Button) view.findViewById(R.id.btn_head_image_gallery);
        mImagePickBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissPopupwindow();
                // The try block turns a failure to start the picker, such as no app handling
                // ACTION_PICK for images, into a toast.
                try {
                    sendAnalyticsEvents(PersonalActivity.this, getString(R.string.personal_head_gallery));
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            "image/*");
                    startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
                } catch (Exception e) {
                    PersonalActivity.this.toast(PersonalActivity.this, getString(R.string.person_photo_no_gallery));
                }
            }
        });
    }

    /**
     * 关闭
     */
    private void headCancel(View view) {
        Button mCancleBtn = (Button) view.findViewById(R.id.btn_head_image_cancel);
        mCancleBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissPopupwindow();
            }
        });
    }


    /**
     * Closes the dialog and nulls it, so the next showHeadImageDialog inflates a new one.
     * mPopupWindow is closed 300 ms later through mHandler, and only on the first call, because
     * mIsPopupWindowDismiss then stays true.
     */
    void dismissPopupwindow() {
        if (mCustomDialog != null) {
            mCustomDialog.dismiss();
            mCustomDialog = null;
        }

        if (mIsPopupWindowDismiss) {
            return;
        }
        mIsPopupWindowDismiss = true;
        mHandler.postDelayed(new Runnable() {
            public void run() {
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        }, Delayed);
    }

    /**
     * 上传头像
     */
    public void uploadHeadImage(Intent picdata) {

        // getCutImage writes the crop to CutHeadImage.jpg. Only if that file exists is it gzipped
        // into GZIP_FILE; otherwise a toast reports it missing.
        File cutFile = getCutImage(picdata);
        if (cutFile != null && cutFile.exists()) {
            PhotoUtils.doCompressFile(cutFile, GZIP_FILE);
        } else {
            toast(this, getResources().getString(R.string.person_photo_file_not_exsits));
        }
    }

    public File getCutImage(Intent picdata) {
        Bitmap photo;
        File cutFile = null;
        if (picdata == null) {
            return cutFile;
        }

        // A null intent or one without extras gives null. Otherwise the "data" bitmap is scaled to
        // 130 by 130, encoded as JPEG at quality 100, and written to the external storage root by
        // PhotoUtils.getFile.
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            photo = extras.getParcelable("data");
            photo = PhotoUtils.zoomImg(photo, PHOTO_SIZE, PHOTO_SIZE);
            ByteArrayOutputStream bStream = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, PHOTO_QUALITY, bStream);
            byte[] datas = bStream.toByteArray();
            cutFile = PhotoUtils.getFile(datas, Environment.getExternalStorageDirectory().getPath(), "CutHeadImage.jpg");
        }
        return cutFile;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // Back while mPopupWindow is showing only dismisses it and reports the key as handled
        // (true); every other case, including Back with no popup showing, goes to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                dismissPopupwindow();
            } else {
                handled = super.onKeyDown(keyCode, event);
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status, int returnType) throws JSONException {
        // Only upload replies are handled. A state-1 reply must carry data that parses as a JSON
        // object with a "fileurl" string, or a JSONException propagates out of this method.
        if (returnType == REP_TYPE_UPLOAD_HEAD_IMAGE) {
            if (jo != null) {
                STATUS response = STATUS.fromJson(jo);
                if (response != null && response.state == 1) {
                    JSONObject headObj = new JSONObject(response.data);
                    String fileUrl = headObj.getString("fileurl");
                    // The URL is stored only when it is non-empty, and it is the value onCreate
                    // later checks.
                    if (StringUtil.isNotEmpty(fileUrl) && shared != null) {
                        shared.edit().putString("head_picture_path", fileUrl).commit();
                    }

                    if (bitmap != null) {
                        mIvHeadView.setImageBitmap(bitmap);
                    }
                    // A second copy goes to mFilePath so onCreate can show it on the next start;
                    // the temp copy is deleted afterwards.
                    setHeadImage(bitmap, mFilePath);

                    if (mTempFilePath != null) {
                        File tempfile = new File(mTempFilePath);
                        if (tempfile.exists()) {
                            tempfile.delete();
                        }
                    }
                    toast(this, getString(R.string.upload_head_image_success));
                }
            } else {
                // A null jo counts as failure, so the temp file is removed and an error toast is
                // shown. A non-null reply whose state is not 1 reaches neither branch, which keeps
                // the temp file and shows no toast.
                if (mTempFilePath != null) {
                    File tempfile = new File(mTempFilePath);
                    if (tempfile.exists()) {
                        tempfile.delete();
                    }
                }
                toast(this, getString(R.string.upload_head_image_error));
            }
        }
    }

}
