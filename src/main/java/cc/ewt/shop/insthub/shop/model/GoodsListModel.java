/*
 * Loads pages of goods from the shop server and keeps them in four public lists: flash-sale goods,
 * event goods (promotion, hot, new or crazy) and category, brand or search results with their
 * brand filters. Each fetch method builds a query URL, sends it through the shared AQuery
 * instance, and parses the JSON reply in a callback. First-page fetches replace a list's contents,
 * while the More variants append to it and derive the next page number from the list's size. The
 * shared flag records whether another page may exist. Every callback ends by calling
 * OnMessageResponse with the caller's returnType, even when parsing fails.
 */
package cc.ewt.shop.insthub.shop.model;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import cc.ewt.shop.insthub.BeeFramework.model.BaseModel;
import cc.ewt.shop.insthub.BeeFramework.model.BeeCallback;
import cc.ewt.shop.insthub.shop.ProtocolConst;
import cc.ewt.shop.insthub.shop.protocol.CATEGORYBRAND;
import cc.ewt.shop.insthub.shop.protocol.EVENTGOODS;
import cc.ewt.shop.insthub.shop.protocol.FLASHSALEGOODS;
import cc.ewt.shop.insthub.shop.protocol.GOODS;
import cc.ewt.shop.insthub.shop.protocol.STATUS;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsListModel extends BaseModel {
	public static String PRICE_DESC = "price_desc";
	public static String PRICE_ASC = "price_asc";
	public static String IS_HOT = "is_hot";
	/**
	 * Request modes compared against returnType by fetchCategoryGoods and fetchCategoryGoodsMore
	 * to pick the query shape; the same returnType is then passed on to OnMessageResponse.
	 */
	private final int FETCH_SEARCH_GOODS = 1;
	private final int FETCH_CATEGORY_GOODS = 2;
	private final int FETCH_BRAND_GOODS = 3;
	/**
	 * Callbacks change these lists in place: first-page fetches clear and refill them, and More
	 * fetches append to them. The More fetches also compute their next page from a list's current
	 * size, so other code must not trim these lists between pages.
	 */
	public ArrayList<FLASHSALEGOODS> flashsaleGoodsList = new ArrayList<FLASHSALEGOODS>();
	public ArrayList<EVENTGOODS> hotSellList = new ArrayList<EVENTGOODS>();
	public ArrayList<GOODS> categoryGoodsList = new ArrayList<GOODS>();
	public ArrayList<CATEGORYBRAND> brandList = new ArrayList<CATEGORYBRAND>();

	public GoodsListModel(Context context) {
		super(context);
	}

	/**
	 * Sent unchanged as the sort parameter by the category, brand and search requests. A new value
	 * only affects requests built after setSort.
	 */
	private String sort = "1";

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	/**
	 * True while another page may exist. A successful first-page fetch sets it to true, and a page
	 * shorter than PAGE_COUNT, or an empty one, clears it. More fetches only ever clear it, so
	 * callers can check isFlag before asking for the next page.
	 */
	private boolean flag = true;

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	/**
	 * Requests the first page of flash-sale goods and replaces flashsaleGoodsList with the result.
	 */
	public void fetchFlashSaleGoods(final int returnType) {
		String url = getHttpHost(false) + ProtocolConst.FLASHSALEGOODS;
		url += "&page=1&pagesize=" + ProtocolConst.PAGE_COUNT;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					// A reply whose state is not 1 leaves the list and flag unchanged, and the
					// listener is still notified in finally.
					STATUS responseStatus = STATUS.fromJson(jo);
					if (responseStatus.state == 1) {
						flag = true;
						// A missing data key or a data value that is not an array throws
						// JSONException, which skips all list changes.
						String arrayData = jo.getString("data");
						JSONArray flashSalesJsonArray = new JSONArray(
								arrayData);
						if (flashSalesJsonArray != null
								&& flashSalesJsonArray.length() > 0) {
							// A page shorter than PAGE_COUNT is the last page, so no More request
							// should follow.
							if (flashSalesJsonArray.length() < ProtocolConst.PAGE_COUNT) {
								flag = false;
							}

							// The list is cleared only once a non-empty page has arrived, so an
							// empty reply keeps the previously shown goods.
							flashsaleGoodsList.clear();
							for (int i = 0; i < flashSalesJsonArray.length(); i++) {
								JSONObject goodsJsonObject = flashSalesJsonArray
										.getJSONObject(i);
								FLASHSALEGOODS goods = FLASHSALEGOODS
										.flashSaleFromJson(goodsJsonObject);
								flashsaleGoodsList.add(goods);
							}
							// Returning here still runs the finally block, so the listener is
							// notified on the success path too.
							return;
						}
						// An empty array on a successful reply means there are no items, so paging
						// stops.
						flag = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					try {
						// OnMessageResponse is in finally so the caller hears back after a
						// success, an unsuccessful state or a parse failure. Its own JSONException
						// is only printed.
						OnMessageResponse(url, jo, status, returnType);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		cb.url(url).type(JSONObject.class);
		// progress(mPd) shows the model's progress dialog while this first-page request is in
		// flight.
		aq.progress(mPd).ajax(cb);
	}

	/**
	 * Same flow as fetchFlashSaleGoods, but it reads the promotion list as EVENTGOODS and replaces
	 * hotSellList.
	 */
	public void fetchPromotionGoods(final int returnType) {
		String url = getHttpHost(false) + ProtocolConst.PROMOTIONGOODS;
		url += "&page=1&pagesize=" + ProtocolConst.PAGE_COUNT;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					STATUS responseStatus = STATUS.fromJson(jo);
					if (responseStatus.state == 1) {
						flag = true;
						String arrayData = jo.getString("data");
						JSONArray goodsJsonArray = new JSONArray(
								arrayData);
						if (goodsJsonArray != null
								&& goodsJsonArray.length() > 0) {
							if (goodsJsonArray.length() < ProtocolConst.PAGE_COUNT) {
								flag = false;
							}

							hotSellList.clear();
							for (int i = 0; i < goodsJsonArray.length(); i++) {
								JSONObject goodsJsonObject = goodsJsonArray
										.getJSONObject(i);
								EVENTGOODS goods = EVENTGOODS
										.fromJson(goodsJsonObject);

								hotSellList.add(goods);
							}
							return;
						}
						flag = false;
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
		aq.progress(mPd).ajax(cb);
	}

	/**
	 * Fetches page 1 of one event list chosen by kind: 1 promotion, 2 hot, 3 new, 4 crazy. It
	 * replaces hotSellList. Any other kind leaves the base URL empty, so only the page query
	 * string is requested.
	 */
	public void fetchHotSell(int kind, final int returnType) {
		String url = "";
		switch (kind) {
		case 1:
			url = getHttpHost(false) + ProtocolConst.PROMOTIONGOODS;
			break;
		case 2:
			url = getHttpHost(false) + ProtocolConst.HOTSELL;
			break;
		case 3:
			url = getHttpHost(false) + ProtocolConst.NEWGOOD;
			break;
		case 4:
			url = getHttpHost(false) + ProtocolConst.CRAZYGOOD;
			break;
		default:
			break;
		}
		url += "&page=1&pagesize=" + ProtocolConst.PAGE_COUNT;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					STATUS responseStatus = STATUS.fromJson(jo);
					if (responseStatus.state == 1) {
						flag = true;
						String arrayData = jo.getString("data");
						JSONArray goodsJsonArray = new JSONArray(
								arrayData);
						if (goodsJsonArray != null
								&& goodsJsonArray.length() > 0) {
							hotSellList.clear();
							for (int i = 0; i < goodsJsonArray.length(); i++) {
								// The length test runs once per item but gives the same answer on
								// every pass, because the array length does not change.
								if (goodsJsonArray.length() < ProtocolConst.PAGE_COUNT) {
									flag = false;
								}
								JSONObject goodsJsonObject = goodsJsonArray
										.getJSONObject(i);
								EVENTGOODS goods = EVENTGOODS
										.fromJson(goodsJsonObject);

								hotSellList.add(goods);
							}
							return;
						}
						flag = false;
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
		aq.progress(mPd).ajax(cb);
	}

	/**
	 * Appends the next page of the event list chosen by kind to hotSellList. The kind must match
	 * the one used for the first page, because the page number is computed from hotSellList's size
	 * whatever list it holds.
	 */
	public void fetchHotSellGoodsMore(int kind, final int returnType) {
		String url = "";
		switch (kind) {
		case 1:
			url = getHttpHost(false) + ProtocolConst.PROMOTIONGOODS;
			break;
		case 2:
			url = getHttpHost(false) + ProtocolConst.HOTSELL;
			break;
		case 3:
			url = getHttpHost(false) + ProtocolConst.NEWGOOD;
			break;
		case 4:
			url = getHttpHost(false) + ProtocolConst.CRAZYGOOD;
			break;
		default:
			break;
		}

		// With a page size of 10 and 20 items already loaded, 20/10+1 asks for page 3. After a
		// short last page of 25 items it asks for page 3 again, which is why flag should be
		// checked first.
		int page = hotSellList.size() / ProtocolConst.PAGE_COUNT + 1;
		url += "&page=" + page + "&pagesize=" + ProtocolConst.PAGE_COUNT;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					STATUS responseStatus = STATUS.fromJson(jo);
					if (responseStatus.state == 1) {
						// Unlike the first-page fetch, flag is never set back to true here. Once a
						// short or empty page has cleared it, only a first-page fetch re-enables
						// paging.
						String arrayData = jo.getString("data");
						JSONArray goodsJsonArray = new JSONArray(
								arrayData);
						if (goodsJsonArray != null
								&& goodsJsonArray.length() > 0) {
							if (goodsJsonArray.length() < ProtocolConst.PAGE_COUNT) {
								flag = false;
							}

							for (int i = 0; i < goodsJsonArray.length(); i++) {
								JSONObject goodsJsonObject = goodsJsonArray
										.getJSONObject(i);
								EVENTGOODS goods = EVENTGOODS
										.fromJson(goodsJsonObject);
								hotSellList.add(goods);
							}
							return;
						}
						flag = false;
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
		aq.progress(mPd).ajax(cb);
	}

	/**
	 * Fetches page 1 of goods for a category (returnType 2, optionally narrowed to brandId) or for
	 * a brand (returnType 3, where cate carries the brand value). It refills categoryGoodsList and
	 * can refill brandList. Any other returnType adds no query parameters.
	 */
	public void fetchCategoryGoods(String cate, String brandId,
			final int returnType) {
		String url = getHttpHost(false) + ProtocolConst.BRANDGOOD;

		if (returnType == FETCH_CATEGORY_GOODS) {
			if (brandId != null && brandId.length() > 0) {
				url += "&cate=" + cate + "&brand=" + brandId + "&page=" + 1
						+ "&pagesize=" + ProtocolConst.PAGE_COUNT + "&sort=" + sort;
			} else {
				url += "&cate=" + cate + "&page=" + 1 + "&pagesize=" + ProtocolConst.PAGE_COUNT
						+ "&sort=" + sort;
			}
		} else if (returnType == FETCH_BRAND_GOODS) {
			if (brandId != null && brandId.length() > 0) {
				url += "&brand=" + cate + "&page=" + 1 + "&pagesize=" + ProtocolConst.PAGE_COUNT
						+ "&sort=" + sort;
			} else {
				url += "&brand=" + cate + "&page=" + 1 + "&pagesize=" + ProtocolConst.PAGE_COUNT
						+ "&sort=" + sort;
			}
		}
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					STATUS responseStatus = STATUS.fromJson(jo);
					if (responseStatus.state == 1) {
						flag = true;
						String data = jo.getString("data");
						// Here data is an object holding two arrays, ProductData and BrandData. If
						// either is missing, both lists stay unchanged and the callback goes
						// straight to finally.
						JSONObject productData = new JSONObject(data);
						JSONArray productJsonArray = new JSONArray(
								productData.getString("ProductData"));
						JSONArray brandArray = new JSONArray(
								productData.getString("BrandData"));

						if (productJsonArray != null
								&& productJsonArray.length() > 0) {
							categoryGoodsList.clear();

							if (productJsonArray.length() < ProtocolConst.PAGE_COUNT) {
								flag = false;
							}

							for (int i = 0; i < productJsonArray.length(); i++) {
								JSONObject goodsJsonObject = productJsonArray
										.getJSONObject(i);

								GOODS goods = GOODS.fromJson(goodsJsonObject);

								categoryGoodsList.add(goods);
							}
						} else {
							// An empty product page empties categoryGoodsList, so the screen shows
							// its empty page rather than the previous goods.
							categoryGoodsList.clear();
							flag = false;
						}

						// Brands are only refreshed when brandId is null. Filtering by a brand, or
						// passing an empty string, keeps the brand list from the earlier
						// unfiltered request.
						if (brandArray != null && brandArray.length() > 0
								&& brandId == null) {
							brandList.clear();
							for (int i = 0; i < brandArray.length(); i++) {
								JSONObject brandsJsonObject = brandArray
										.getJSONObject(i);
								CATEGORYBRAND brand = CATEGORYBRAND
										.fromJson(brandsJsonObject);

								brandList.add(brand);
							}
							// Reaching this return or not makes no difference to the caller,
							// because finally notifies the listener in both cases.
							return;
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
		aq.progress(mPd).ajax(cb);
	}

	/**
	 * Appends the next page of flash-sale goods, using the page rule from flashsaleGoodsList's
	 * size. It runs without the progress dialog, so loading more does not block the screen.
	 */
	public void fetchFlashSaleGoodsMore(final int returnType) {
		String url = getHttpHost(false) + ProtocolConst.FLASHSALEGOODS;

		int page = flashsaleGoodsList.size() / ProtocolConst.PAGE_COUNT + 1;

		url += "&page=" + page + "&pagesize=" + ProtocolConst.PAGE_COUNT;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					STATUS responseStatus = STATUS.fromJson(jo);
					if (responseStatus.state == 1) {
						// This path does not set flag to true, so an earlier short page keeps
						// paging off.
						JSONArray flashSalesJsonArray = new JSONArray(
								jo.getString("data"));
						if (flashSalesJsonArray != null
								&& flashSalesJsonArray.length() > 0) {
							if (flashSalesJsonArray.length() < ProtocolConst.PAGE_COUNT) {
								flag = false;
							}

							for (int i = 0; i < flashSalesJsonArray.length(); i++) {
								JSONObject flashsaleJsonObject = flashSalesJsonArray
										.getJSONObject(i);

								FLASHSALEGOODS goods = FLASHSALEGOODS
										.flashSaleFromJson(flashsaleJsonObject);

								flashsaleGoodsList.add(goods);
							}
							return;
						}
						flag = false;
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
	 * Appends the next page of category or brand goods. It must use the same cate, brandId, sort
	 * and returnType as the first-page call, because the page number comes only from
	 * categoryGoodsList's size.
	 */
	public void fetchCategoryGoodsMore(String cate, String brandId,
			final int returnType) {

		String url = getHttpHost(false) + ProtocolConst.BRANDGOOD;

		// With a page size of 10 and 30 goods loaded, 30/10+1 requests page 4. Search results
		// share this list, so mixing search and category paging gives wrong page numbers.
		int page = categoryGoodsList.size() / ProtocolConst.PAGE_COUNT + 1;
		if (returnType == FETCH_CATEGORY_GOODS) {
			if (brandId != null && brandId.length() > 0) {
				url += "&cate=" + cate + "&brand=" + brandId + "&page=" + page
						+ "&pagesize=" + ProtocolConst.PAGE_COUNT + "&sort=" + sort;
			} else {
				url += "&cate=" + cate + "&page=" + page + "&pagesize=" + ProtocolConst.PAGE_COUNT
						+ "&sort=" + sort;
			}
		} else if (returnType == FETCH_BRAND_GOODS) {
			if (brandId != null && brandId.length() > 0) {
				url += "&brand=" + cate + "&page=" + page + "&pagesize=" + ProtocolConst.PAGE_COUNT
						+ "&sort=" + sort;
			} else {
				url += "&brand=" + cate + "&page=" + page + "&pagesize=" + ProtocolConst.PAGE_COUNT
						+ "&sort=" + sort;
			}
		}

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					STATUS responseStatus = STATUS.fromJson(jo);
					if (responseStatus.state == 1) {
						// Only ProductData is read; BrandData is ignored on later pages, so
						// brandList keeps the first page's brands.
						String data = jo.getString("data");
						JSONObject productData = new JSONObject(data);
						JSONArray productJsonArray = new JSONArray(
								productData.getString("ProductData"));

						if (productJsonArray != null
								&& productJsonArray.length() > 0) {
							if (productJsonArray.length() < ProtocolConst.PAGE_COUNT) {
								flag = false;
							}

							for (int i = 0; i < productJsonArray.length(); i++) {
								JSONObject goodsJsonObject = productJsonArray
										.getJSONObject(i);

								GOODS goods = GOODS.fromJson(goodsJsonObject);

								categoryGoodsList.add(goods);
							}
							return;
						}
						// An empty later page ends paging. A reply whose state is not 1 leaves
						// flag as it was.
						flag = false;
					}
				} catch (JSONException e) {
					// parse errors are ignored; the response is still passed on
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
	 * Searches page 1 and replaces categoryGoodsList. content is appended straight after the
	 * SEARCH path, so it must already be formatted as the query text that path expects, including
	 * any encoding. brandList is refreshed under the same brandId == null rule as the category
	 * fetch.
	 */
	public void fetchSearchGood(String content, String brandId,
			final int returnType) {
		String url = getHttpHost(false) + ProtocolConst.SEARCH;
		if (brandId != null && brandId.length() > 0) {
			url += content + "&brand=" + brandId + "&page=" + 1 + "&pagesize="
					+ ProtocolConst.PAGE_COUNT + "&sort=" + sort;
		} else {
			url += content + "&page=" + 1 + "&pagesize=" + ProtocolConst.PAGE_COUNT + "&sort=" + sort;

		}
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					STATUS responseStatus = STATUS.fromJson(jo);
					if (responseStatus.state == 1) {
						flag = true;
						String data = jo.getString("data");
						JSONObject productData = new JSONObject(data);
						JSONArray productJsonArray = new JSONArray(
								productData.getString("ProductData"));
						JSONArray brandArray = new JSONArray(
								productData.getString("BrandData"));
						if (productJsonArray != null
								&& productJsonArray.length() > 0) {
							if (productJsonArray.length() < ProtocolConst.PAGE_COUNT) {
								flag = false;
							}
							// Clearing happens after the flag check but before any item is added,
							// so a parse error inside the loop leaves a partly filled list.
							categoryGoodsList.clear();
							for (int i = 0; i < productJsonArray.length(); i++) {
								JSONObject goodJsonObject = productJsonArray
										.getJSONObject(i);

								GOODS good = GOODS.fromJson(goodJsonObject);

								categoryGoodsList.add(good);
							}
						} else {
							// An empty search result clears the shown goods and stops paging.
							categoryGoodsList.clear();
							flag = false;
						}

						if (brandArray != null && brandArray.length() > 0
								&& brandId == null) {
							brandList.clear();
							for (int i = 0; i < brandArray.length(); i++) {
								JSONObject brandsJsonObject = brandArray
										.getJSONObject(i);
								CATEGORYBRAND brand = CATEGORYBRAND
										.fromJson(brandsJsonObject);

								brandList.add(brand);
							}
							return;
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
		aq.progress(mPd).ajax(cb);
	}

	/**
	 * Appends the next page of search results. Here cate is the same pre-formatted search text
	 * passed as content to fetchSearchGood, and it is placed directly after the SEARCH path.
	 */
	public void fetchSearchGoodsMore(String cate, String brandId,
			final int returnType) {

		String url = getHttpHost(false) + ProtocolConst.SEARCH;

		// The page is derived from categoryGoodsList's size, so this call only lines up if the
		// list still holds the current search's results.
		int page = categoryGoodsList.size() / ProtocolConst.PAGE_COUNT + 1;
		if (brandId != null && brandId.length() > 0) {
			url += cate + "&brand=" + brandId + "&page=" + page + "&pagesize="
					+ ProtocolConst.PAGE_COUNT + "&sort=" + sort;
		} else {
			url += cate + "&page=" + page + "&pagesize=" + ProtocolConst.PAGE_COUNT + "&sort=" + sort;
		}

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					STATUS responseStatus = STATUS.fromJson(jo);
					if (responseStatus.state == 1) {
						String data = jo.getString("data");
						JSONObject productData = new JSONObject(data);
						// If data is not an object, JSONObject throws before this point and the
						// parse-error path in catch is taken instead.
						if (productData != null
								&& !productData.equals("null")) {
							JSONArray productJsonArray = new JSONArray(
									productData.getString("ProductData"));

							if (productJsonArray != null
									&& productJsonArray.length() > 0) {
								if (productJsonArray.length() < ProtocolConst.PAGE_COUNT) {
									flag = false;
								}

								for (int i = 0; i < productJsonArray.length(); i++) {
									JSONObject goodsJsonObject = productJsonArray
											.getJSONObject(i);

									GOODS goods = GOODS
											.fromJson(goodsJsonObject);

									categoryGoodsList.add(goods);
								}
								return;
							}
							flag = false;
						} else {
							// If the data object is rejected, paging stops and categoryGoodsList
							// is kept unchanged.
							flag = false;
						}
					}
				} catch (JSONException e) {
					// parse errors are ignored; the response is still passed on
				} finally {
					try {
						// As in the other fetches, the listener is told of every outcome,
						// including ignored parse errors.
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
}
