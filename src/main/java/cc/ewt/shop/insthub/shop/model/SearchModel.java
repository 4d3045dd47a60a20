package cc.ewt.shop.insthub.shop.model;

import android.content.Context;

import cc.ewt.shop.insthub.BeeFramework.model.BaseModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The search history: the terms joined with "&", newest first, in the file new.txt of the folder
 * the caller names.
 */
public class SearchModel extends BaseModel {

	private static final String HISTORY_FILE = "new.txt";

	public SearchModel(Context context) {
		super(context);
	}

	/**
	 * The stored terms joined with "&", or null when there is no history.
	 */
	public String getSearchHistory(String dir) {
		File file = new File(dir, HISTORY_FILE);
		if (!file.exists()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			byte[] buffer = new byte[(int) file.length()];
			int read = 0;
			while (read < buffer.length) {
				int n = in.read(buffer, read, buffer.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			in.close();
			return new String(buffer, 0, read, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Puts the term first; an earlier copy of the same term is dropped.
	 */
	public void saveSearchHistory(String dir, String term) {
		String history = term;
		String old = getSearchHistory(dir);
		if (old != null && old.length() > 0) {
			String[] terms = old.split("&");
			for (int i = 0; i < terms.length; i++) {
				if (!terms[i].equals(term)) {
					history += "&" + terms[i];
				}
			}
		}
		try {
			new File(dir).mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, HISTORY_FILE));
			out.write(history.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void deleteFile(String path) {
		new File(path).delete();
	}
}
