package cc.ewt.shop.insthub.shop.model;

import android.content.Context;

import com.androidquery.callback.AjaxStatus;
import cc.ewt.shop.insthub.BeeFramework.model.BaseModel;
import cc.ewt.shop.insthub.BeeFramework.model.BeeCallback;
import cc.ewt.shop.insthub.shop.ProtocolConst;
import cc.ewt.shop.insthub.shop.protocol.BRAND;
import cc.ewt.shop.insthub.shop.protocol.FLASHSALEGOODS;
import cc.ewt.shop.insthub.shop.protocol.PLAYER;
import cc.ewt.shop.insthub.shop.protocol.SIMPLEGOODS;
import cc.ewt.shop.insthub.shop.protocol.STATUS;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home page data: banners (also the special events list), the flash sales and the brands.
 * Each list is one object for the model's life and is refilled in place, because the adapters of
 * the screens hold the same objects.
 */
public class HomeModel extends BaseModel {

	public ArrayList<PLAYER> playersList = new ArrayList<PLAYER>();
	/**
	 * Flash-sale goods; the home page shows the first. Refilled only by a non-empty reply.
	 */
	public ArrayList<FLASHSALEGOODS> flashSaleGoodsList = new ArrayList<FLASHSALEGOODS>();
	public ArrayList<BRAND> brandsList = new ArrayList<BRAND>();
	/**
	 * Read by HomeFragmentAdapter; no request fills it.
	 */
	public ArrayList<SIMPLEGOODS> simplegoodsList = new ArrayList<SIMPLEGOODS>();

	/**
	 * The last flash-sale data, kept in the app's cache folder so the home page has something to
	 * show before the first reply.
	 */
	private static final String FLASH_SALES_CACHE = "home_flash_sales";

	public HomeModel(Context context) {
		super(context);
	}

	public void fetchBanner(final int returnType) {
		String url = getHttpHost(false) + ProtocolConst.BANNERDATA;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					HomeModel.this.callback(url, jo, status);
					STATUS statusModel = STATUS.fromJson(jo);
					if (null != statusModel && 1 == statusModel.state) {
						JSONArray bannerArray = new JSONArray(statusModel.data);
						playersList.clear();
						for (int i = 0; i < bannerArray.length(); i++) {
							playersList.add(PLAYER.fromJson(bannerArray.getJSONObject(i)));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					try {
						OnMessageResponse(url, jo, status, returnType);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		cb.url(url).type(JSONObject.class);
		aq.ajax(cb);
	}

	public void fetchFlashSales(final int returnType) {
		String url = getHttpHost(false) + ProtocolConst.FLASHSALEGOODS;
		url += "&page=1&pagesize=" + ProtocolConst.PAGE_COUNT;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					HomeModel.this.callback(url, jo, status);
					STATUS statusModel = STATUS.fromJson(jo);
					if (null != statusModel && 1 == statusModel.state) {
						JSONArray flashSalesArray = new JSONArray(statusModel.data);
						// An empty reply keeps the goods shown so far: the home page reads the
						// first item of this list whenever a reply comes.
						if (flashSalesArray.length() > 0) {
							parseFlashSales(flashSalesArray);
							saveCache(statusModel.data);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					try {
						OnMessageResponse(url, jo, status, returnType);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		cb.url(url).type(JSONObject.class);
		aq.ajax(cb);
	}

	public void fetchBrands(final int returnType) {
		String url = getHttpHost(false) + ProtocolConst.BRAND;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					HomeModel.this.callback(url, jo, status);
					STATUS statusModel = STATUS.fromJson(jo);
					if (null != statusModel && 1 == statusModel.state) {
						JSONArray brandArray = new JSONArray(statusModel.data);
						brandsList.clear();
						for (int i = 0; i < brandArray.length(); i++) {
							brandsList.add(BRAND.fromJson(brandArray.getJSONObject(i)));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					try {
						OnMessageResponse(url, jo, status, returnType);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		cb.url(url).type(JSONObject.class);
		aq.ajax(cb);
	}

	/**
	 * Loads the flash sales saved by the last successful fetch into flashSaleGoodsList and returns
	 * that list, or null when nothing was saved or it cannot be read.
	 */
	public ArrayList<FLASHSALEGOODS> goodsDataCache() {
		File file = new File(mContext.getCacheDir(), FLASH_SALES_CACHE);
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
			parseFlashSales(new JSONArray(new String(buffer, 0, read, "UTF-8")));
			return flashSaleGoodsList;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	private void parseFlashSales(JSONArray flashSalesArray) throws JSONException {
		flashSaleGoodsList.clear();
		for (int i = 0; i < flashSalesArray.length(); i++) {
			flashSaleGoodsList.add(FLASHSALEGOODS.flashSaleFromJson(flashSalesArray.getJSONObject(i)));
		}
	}

	private void saveCache(String data) {
		try {
			FileOutputStream out = new FileOutputStream(new File(mContext.getCacheDir(), FLASH_SALES_CACHE));
			out.write(data.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
