package cc.ewt.shop.insthub.shop.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cc.ewt.shop.insthub.shop.ProtocolConst;
import cc.ewt.shop.insthub.shop.protocol.VERSIONINFO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version's package to ProtocolConst.FILEPATH on a worker thread, telling the
 * listener the progress, the end or the failure (from the worker thread), and hands the file to
 * the package installer.
 */
public class AppDownloader {

	/**
	 * Called from the download thread.
	 */
	public interface DownloadProgressListener {
		/** progress and max in bytes; max is 0 while the length is unknown (the last call gives the total). */
		void onDownloading(int progress, int max);

		void onDownloadComplete();

		/** isUpgradeMust is the isUpgrade the download was started with. */
		void onError(boolean isUpgradeMust);
	}

	private static final String APK_TYPE = "application/vnd.android.package-archive";

	private Activity mActivity;
	private DownloadProgressListener mListener;
	private volatile boolean mDownloading;
	private volatile boolean mCancel;

	public AppDownloader(Activity activity, DownloadProgressListener listener) {
		mActivity = activity;
		mListener = listener;
	}

	public boolean isDownloading() {
		return mDownloading;
	}

	/**
	 * true stops a running download (the partial file is deleted, no callback follows); false
	 * lets it run on.
	 */
	public void setUpdateCancel(boolean cancel) {
		mCancel = cancel;
	}

	/**
	 * Starts the download of fileUrl unless one is running. appSize is the server's text for
	 * people (e.g. "3.2M"); the progress uses the bytes the server announces.
	 */
	public void download(final String fileUrl, String appSize, final boolean isUpgrade) {
		if (mDownloading) {
			return;
		}
		mDownloading = true;
		mCancel = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean done = false;
				File file = apkFile(fileUrl);
				try {
					done = fetch(fileUrl, file);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					mDownloading = false;
				}
				if (done) {
					mListener.onDownloadComplete();
				} else {
					file.delete();
					if (!mCancel) {
						mListener.onError(isUpgrade);
					}
				}
			}
		}, "AppDownloader").start();
	}

	/**
	 * Opens the package installer on the downloaded file of info.fileUrl.
	 */
	public void install(VERSIONINFO info) {
		File file = apkFile(info.fileUrl);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), APK_TYPE);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mActivity.startActivity(intent);
	}

	/**
	 * FILEPATH/<last part of the URL's path>.
	 */
	private static File apkFile(String fileUrl) {
		String path = Uri.parse(fileUrl).getPath();
		String name = path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
		return new File(ProtocolConst.FILEPATH, name.length() == 0 ? "update.apk" : name);
	}

	/**
	 * True when the whole body was written to file; false when cancelled or not 200.
	 */
	private boolean fetch(String fileUrl, File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(fileUrl).openConnection();
		InputStream in = null;
		OutputStream out = null;
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			int max = Math.max(conn.getContentLength(), 0);
			file.getParentFile().mkdirs();
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int progress = 0;
			int told = -1;
			int n;
			while ((n = in.read(buf)) > 0) {
				if (mCancel) {
					return false;
				}
				out.write(buf, 0, n);
				progress += n;
				// Told once per percent, not per buffer.
				int percent = max > 0 ? (int) (progress * 100L / max) : progress / 65536;
				if (percent != told) {
					told = percent;
					mListener.onDownloading(progress, max);
				}
			}
			mListener.onDownloading(progress, max > 0 ? max : progress);
			return max == 0 || progress == max;
		} finally {
			if (out != null) {
				out.close();
			}
			if (in != null) {
				in.close();
			}
			conn.disconnect();
		}
	}
}
