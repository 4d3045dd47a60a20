/*
 * Loads, adds, updates and deletes a user's delivery addresses through AQuery requests, and builds
 * a three-level province, city and area list from the local database, a bundled asset file or the
 * server. Each request callback first passes the response to the base model's callback and then,
 * in a finally block, calls OnMessageResponse with the caller's returnType, so the caller is
 * notified even when parsing fails. Region parsing starts one CityThread per province, and those
 * threads append to mCityList and mAreaList while holding the model's lock. getCityList looks up
 * names in mProvinceList, and getAreaList looks up names in the mCityList that getCityList has
 * just replaced, so they are meant to be called in province, city, area order.
 */
package cc.ewt.shop.insthub.shop.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;

import cc.ewt.shop.external.activeandroid.query.Delete;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import cc.ewt.shop.insthub.BeeFramework.model.BaseModel;
import cc.ewt.shop.insthub.BeeFramework.model.BeeCallback;
import cc.ewt.shop.insthub.shop.ProtocolConst;
import cc.ewt.shop.insthub.shop.protocol.ADDRESS;
import cc.ewt.shop.insthub.shop.protocol.PROVICE_CITY_AREA;
import cc.ewt.shop.insthub.shop.protocol.REGIONS;
import cc.ewt.shop.insthub.shop.protocol.STATUS;
import cc.ewt.shop.insthub.shop.utils.StringUtil;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressModel extends BaseModel implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Holds the addresses from the last successful getAddressList response, in server order, and
     * mirrors the rows saved to the local ADDRESS table.
     */
    public ArrayList<ADDRESS> addressList = new ArrayList<ADDRESS>();
    public ADDRESS address;

    public ArrayList<REGIONS> regionsList0 = new ArrayList<REGIONS>();
    public ArrayList<REGIONS> regionsList1 = new ArrayList<REGIONS>();
    public ArrayList<REGIONS> regionsList2 = new ArrayList<REGIONS>();
    public ArrayList<REGIONS> regionsList3 = new ArrayList<REGIONS>();

    /**
     * getProvinceList reads names from this list, and getCityList searches it by name to find a
     * province's AId.
     */
    public ArrayList<PROVICE_CITY_AREA> mProvinceList = new ArrayList<PROVICE_CITY_AREA>();
    /**
     * Filled in two ways: CityThread appends every parsed city, and getCityList replaces the
     * contents with one province's rows from the database.
     */
    public ArrayList<PROVICE_CITY_AREA> mCityList = new ArrayList<PROVICE_CITY_AREA>();
    /**
     * Filled in two ways: CityThread appends parsed areas, and getAreaList replaces the contents
     * with one city's rows from the database.
     */
    public ArrayList<PROVICE_CITY_AREA> mAreaList = new ArrayList<PROVICE_CITY_AREA>();

    public AddressModel(Context context) {
        super(context);
    }

    /**
     * The user login string is appended directly to the ADDRESS_LIST path, and the request shows
     * the base model's mPd progress dialog while it runs.
     */
    public void getAddressList(String userlogin, final int returnType) {
        String url = getHttpHost(false) + ProtocolConst.ADDRESS_LIST
                + userlogin;

        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                try {
                    AddressModel.this.callback(url, jo, status);
                    STATUS status_data = STATUS.fromJson(jo);
                    if (status_data != null) {
                        // Any state other than 1 leaves addressList and the stored rows exactly as
                        // they were.
                        if (status_data.state == 1) {

                            addressList.clear();
                            // Every stored ADDRESS row is deleted before parsing, so the table
                            // holds only this response. If parsing fails partway through, the rows
                            // already saved are kept and the rest are lost.
                            new Delete().from(ADDRESS.class).execute();

                            JSONArray addressArr = new JSONArray(status_data.data);
                            if (addressArr != null && addressArr.length() > 0) {

                                for (int i = 0; i < addressArr.length(); i++) {
                                    JSONObject temp = addressArr.getJSONObject(i);
                                    ADDRESS addrItem = ADDRESS.fromJson(temp);
                                    // An entry whose URA_Province is the literal string "null" is
                                    // kept neither in memory nor in the table.
                                    if (!addrItem.URA_Province.equals("null")) {
                                        addressList.add(addrItem);
                                        addrItem.save();
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // This runs in the finally block, so listeners receive returnType even
                        // after a JSONException or a non-success state.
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
     * URA_CreateDate is accepted but never copied into the ADDRESS object. The fields are
     * serialized with toJson and sent as URL parameters on a POST, not as a request body.
     */
    public void addAddress(int URA_Id, String URA_UserLogin,
                           String URA_RecName, String URA_Province, String URA_City,
                           String URA_Area, String URA_Address, String URA_Post,
                           String URA_Telephone, String URA_Mobile, String URA_Email,
                           boolean URA_IsDefault, String URA_CreateDate,
                           final int returnType) {
        ADDRESS add = new ADDRESS();
        add.URA_Id = URA_Id;
        add.URA_UserLogin = URA_UserLogin;
        // The free-text name and location fields are URI-encoded. Their quotes, commas, colons and
        // braces therefore become percent escapes and survive the character replacements that
        // flatten the JSON below.
        add.URA_RecName = Uri.encode(URA_RecName);
        add.URA_Province = Uri.encode(URA_Province);
        add.URA_City = Uri.encode(URA_City);
        add.URA_Area = Uri.encode(URA_Area);
        add.URA_Address = Uri.encode(URA_Address);
        add.URA_Post = URA_Post;
        add.URA_Telephone = URA_Telephone;
        add.URA_Mobile = URA_Mobile;
        add.URA_Email = URA_Email;
        add.URA_IsDefault = URA_IsDefault;

        String url = getHttpHost(false) + ProtocolConst.ADDRESS_ADD;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                try {
                    AddressModel.this.callback(url, jo, status);
                } catch (Exception e) {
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
        cb.method(AQuery.METHOD_POST);

        JSONObject jsonObject = null;
        try {
            jsonObject = add.toJson();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Flatten the JSON object into "key=value&key=value" query parameters
            String data = jsonObject.toString().replaceAll("\"", "")
                    .replaceAll("[${}]", "").replaceAll(",", "&")
                    .replaceAll(":", "=");
            // For example, {"URA_Id":3,"URA_IsDefault":true} becomes URA_Id=3&URA_IsDefault=true,
            // which is then joined to the path with an ampersand.
            url = url + "&" + data;

        }

        cb.url(url).type(JSONObject.class);

        aq.progress(mPd).ajax(cb);
    }

    /**
     * A GET request carries the address id as ID and the user as userlogin, both in the query
     * string, and nothing in the response is parsed beyond the base callback.
     */
    public void addressDelete(String address_id, String userlogin, final int returnType) {
        String url = getHttpHost(false) + ProtocolConst.ADDRESS_DELETE + "&ID=" + address_id + "&" + "userlogin"
                + "=" + userlogin;

        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                try {
                    AddressModel.this.callback(url, jo, status);
                } catch (Exception e) {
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
        cb.method(AQuery.METHOD_GET);
        cb.url(url).type(JSONObject.class);

        aq.progress(mPd).ajax(cb);

    }

    /**
     * Builds the same encoded ADDRESS object and flattened parameters as addAddress, but sends
     * them to ADDRESS_EDIT. URA_CreateDate is likewise ignored.
     */
    public void addressUpdate(int URA_Id, String URA_UserLogin,
                              String URA_RecName, String URA_Province, String URA_City,
                              String URA_Area, String URA_Address, String URA_Post,
                              String URA_Telephone, String URA_Mobile, String URA_Email,
                              boolean URA_IsDefault, String URA_CreateDate,
                              final int returnType) {

        ADDRESS add = new ADDRESS();
        add.URA_Id = URA_Id;
        add.URA_UserLogin = URA_UserLogin;
        add.URA_RecName = Uri.encode(URA_RecName);
        add.URA_Province = Uri.encode(URA_Province);
        add.URA_City = Uri.encode(URA_City);
        add.URA_Area = Uri.encode(URA_Area);
        add.URA_Address = Uri.encode(URA_Address);
        add.URA_Post = URA_Post;
        add.URA_Telephone = URA_Telephone;
        add.URA_Mobile = URA_Mobile;
        add.URA_Email = URA_Email;
        add.URA_IsDefault = URA_IsDefault;

        String url = getHttpHost(false) + ProtocolConst.ADDRESS_EDIT;

        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                try {
                    AddressModel.this.callback(url, jo, status);
                } catch (Exception e) {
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
        cb.method(AQuery.METHOD_POST);

        JSONObject jsonObject = null;
        try {
            jsonObject = add.toJson();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Flatten the JSON object into "key=value&key=value" query parameters
            String data = jsonObject.toString().replaceAll("\"", "")
                    .replaceAll("[${}]", "").replaceAll(",", "&")
                    .replaceAll(":", "=");
            url = url + "&" + data;

        }
        cb.url(url).type(JSONObject.class);

        aq.progress(mPd).ajax(cb);
    }

    /**
     * 获取地址省份，城市，地区的列表，先从数据库中获取，若数据库中没有，则从网络获取
     *
     * @param ctx
     * @param returnType
     */

    public void getProvinceCityAreaListFromLocalDB(Context ctx,
                                                  final int returnType) {
        // The region object is created only to call getList. When stored provinces exist, they
        // replace mProvinceList and the city and area lists are emptied, and getCityList and
        // getAreaList refill them on demand.
        try {
            PROVICE_CITY_AREA region = new PROVICE_CITY_AREA();
            List<PROVICE_CITY_AREA> provinceList = region.getList(
                    PROVICE_CITY_AREA.class, "0001", "APId");

            if (provinceList != null && provinceList.size() > 0) {
                mProvinceList.clear();
                mCityList.clear();
                mAreaList.clear();

                mProvinceList.addAll(provinceList);
            } else {
                // No stored provinces triggers a network load, which shows its own progress dialog
                // and later parses and saves the response.
                getProvinceCityAreaListFromUrl(false, returnType);
            }

        } catch (Exception e) {
            e.printStackTrace();

            // A missing table is reported only through the exception message, and only a message
            // starting with "no such table" triggers the network load; other errors are just
            // printed.
            if (e.getMessage() != null && e.getMessage().startsWith("no such table")) {
                getProvinceCityAreaListFromUrl(false, returnType);
            }
        } finally {
            try {
                // A synthetic success response with state 1 and a null AjaxStatus is sent in every
                // case. When a network load was started, the caller later receives a second
                // response for the same returnType from that request's callback.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("state", 1);
                jsonObject.put("errcode", 0);
                jsonObject.put("msg", "null");
                jsonObject.put("data", 1);

                String url = getHttpHost(true)
                        + ProtocolConst.ADDRESS_PROVINCE_CITY_AREA;

                OnMessageResponse(url, jsonObject, null, returnType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }



    /**
     * 获取城市，区域列表
     *
     * @param data
     * @param isSave
     */
    public void getProvinceCityAreaList(String data, boolean isSave) {
        try {
            // The data must be a JSON object whose AChildData string holds the province array.
            // Each province's AChildData in turn holds its city array, and a JSONException
            // anywhere stops parsing and leaves the lists partly filled.
            JSONObject jsonObject = new JSONObject(data);
            String jsonStr = jsonObject.getString("AChildData");

            JSONArray provinceArr = new JSONArray(jsonStr);

            if (provinceArr != null) {
                int provinceArrLength = provinceArr.length();
                mProvinceList.clear();
                mCityList.clear();
                mAreaList.clear();

                for (int i = 0; i < provinceArrLength; i++) {
                    JSONObject temp = provinceArr.getJSONObject(i);
                    PROVICE_CITY_AREA provinceItem = PROVICE_CITY_AREA.fromJson(temp);
                    String cityJsonStr = temp.getString("AChildData");

                    // A province whose AChildData is empty or the string "null" is left out of
                    // mProvinceList and is not saved.
                    if (StringUtil.isNotEmpty(cityJsonStr) && !cityJsonStr.equals("null")) {
                        mProvinceList.add(provinceItem);
                        if (isSave)
                            provinceItem.save();

                        // One thread is started per province. mCityList and mAreaList keep filling
                        // after this method returns, and the order across provinces is not fixed.
                        CityThread cityThread = new CityThread(cityJsonStr, isSave);
                        cityThread.start();
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This has the same flow as getProvinceCityAreaListFromLocalDB, except that an empty database
     * is filled from the bundled asset file instead of the server.
     */
    public void getProvinceCityAreaListFromFile(Context ctx, int returnType)
    {
        try {
            PROVICE_CITY_AREA region = new PROVICE_CITY_AREA();
            List<PROVICE_CITY_AREA> provinceList = region.getList(
                    PROVICE_CITY_AREA.class, "0001", "APId");

            if (provinceList != null && provinceList.size() > 0) {
                mProvinceList.clear();
                mCityList.clear();
                mAreaList.clear();

                mProvinceList.addAll(provinceList);
            } else {
                String jsonStr = this.readProvinceCityArea(ctx);
                // isSave is true, so the asset's provinces, cities and areas are written to the
                // database and the next call takes the stored-rows branch. If the asset cannot be
                // read, the empty string fails to parse and the lists stay cleared.
                getProvinceCityAreaList(jsonStr, true);
            }

        } catch (Exception e) {
            e.printStackTrace();

            if (e.getMessage() != null && e.getMessage().startsWith("no such table")) {
                getProvinceCityAreaListFromUrl(false, returnType);
            }
        } finally {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("state", 1);
                jsonObject.put("errcode", 0);
                jsonObject.put("msg", "null");
                jsonObject.put("data", 1);

                String url = getHttpHost(true)
                        + ProtocolConst.ADDRESS_PROVINCE_CITY_AREA;

                OnMessageResponse(url, jsonObject, null, returnType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses one province's city array and each city's area array. It appends to the outer model's
     * lists, holding the model's lock as getCityList and getAreaList do, and optionally saves every
     * row.
     */
    class CityThread extends Thread {
        /**
         * JSON array text of the cities of one province, taken from that province's AChildData.
         */
        private String mCityJsonStr;

        /**
         * When true, each kept city and area is also saved to the database.
         */
        private boolean save;

        private CityThread(String cityJsonStr, boolean isSave) {
            mCityJsonStr = cityJsonStr;
            save = isSave;
        }

        @Override
        public void run() {
            try {
                JSONArray cityArr = new JSONArray(mCityJsonStr);
                if (cityArr != null) {
                    int cityArrLength = cityArr.length();
                    for (int j = 0; j < cityArrLength; j++) {
                        JSONObject cityObject = cityArr.getJSONObject(j);
                        PROVICE_CITY_AREA cityItem = PROVICE_CITY_AREA
                                .fromJson(cityObject);
                        String areaJsonStr = cityItem.AChildData;
                        // A city with no child data is skipped entirely, so its areas are never
                        // parsed.
                        if (StringUtil.isNotEmpty(areaJsonStr) && !areaJsonStr.equals("null")) {
                            synchronized (AddressModel.this) {
                                mCityList.add(cityItem);
                            }

                            if (save)
                                cityItem.save();

                            JSONArray areaArr = new JSONArray(areaJsonStr);

                            if (areaArr != null) {
                                int areaArrLength = areaArr.length();
                                for (int k = 0; k < areaArrLength; k++) {
                                    JSONObject areaObject = areaArr.getJSONObject(k);
                                    PROVICE_CITY_AREA areaItem = PROVICE_CITY_AREA
                                            .fromJson(areaObject);
                                    String areaChildData = areaItem.AChildData;
                                    // Only areas whose AChildData is exactly the string "null" are
                                    // saved and added, which keeps areas that have no children of
                                    // their own.
                                    if (StringUtil.isNotEmpty(areaChildData) && areaChildData.equals("null")) {
                                        if (save)
                                            areaItem.save();

                                        synchronized (AddressModel.this) {
                                            mAreaList.add(areaItem);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 本地文件读取城市，地区信息
     * @param context
     * @return
     */
    public String readProvinceCityArea(Context context) {
        String ret = "";
        try {
            InputStream inputStream = context.getAssets().open(
                    "provice_city_erea.txt");
            // The buffer is sized from available(), and a single read fills it. The bytes are
            // decoded with the platform default charset.
            int len = inputStream.available();
            byte[] buffer = new byte[len];
            inputStream.read(buffer);
            // On any failure, ret stays the empty string, which callers receive as the file
            // content.
            ret = new String(buffer);
            inputStream.close();
        } catch (Exception e) {

            try {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * 获取省市区信息列表
     */
    public void getProvinceCityAreaListFromUrl(boolean isStart, final int returnType) {
        // isStart chooses the progress behaviour: true sends the request with no dialog, and false
        // creates a new ProgressDialog with a loading message. Either way, a successful response
        // is parsed and saved through getProvinceCityAreaList.
        String url = getHttpHost(true)
                + ProtocolConst.ADDRESS_PROVINCE_CITY_AREA;

        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                try {
                    AddressModel.this.callback(url, jo, status);
                    STATUS status_data = STATUS.fromJson(jo);

                    if (status_data != null) {
                        if (status_data.state == 1) {
                            // 获取城市，区域列表
                            getProvinceCityAreaList(status_data.data, true);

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

        if (isStart) {
            cb.url(url).type(JSONObject.class);
            aq.ajax(cb);
        } else {
            cb.url(url).type(JSONObject.class);
            ProgressDialog pd = new ProgressDialog(mContext);
            pd.setMessage("正在获取省份，城市，地区，请稍后...");
            aq.progress(pd).ajax(cb);
        }

    }

    /**
     * 获取省份列表中各省份的名称数组
     *
     * @return
     */
    public String[] getProvinceList() {
        // Names keep the order of mProvinceList, so index i of the result matches
        // mProvinceList.get(i).
        int provinceSize = mProvinceList.size();

        // Index i of the returned array is the AName of mProvinceList.get(i). An empty
        // mProvinceList gives an empty array.
        String[] provinceList = new String[provinceSize];

        for (int i = 0; i < provinceSize; i++) {
            provinceList[i] = mProvinceList.get(i).AName;
        }

        return provinceList;
    }

    /**
     * 获取城市列表中的城市数组
     *
     * @param provinceName
     * @return
     */
    public synchronized String[] getCityList(String provinceName) {
        // Returns null when provinceName is empty, matches no AName in mProvinceList, or has no
        // stored child rows. The first province with a matching name wins.
        String[] cityList = null;
        String pid = "";

        if (StringUtil.isNotEmpty(provinceName)) {
            for (int j = 0; j < mProvinceList.size(); j++) {
                PROVICE_CITY_AREA provinceItem = mProvinceList.get(j);
                if (provinceItem != null) {
                    if (provinceItem.AName.equals(provinceName)) {
                        pid = provinceItem.AId;
                        break;
                    }
                }
            }
        }

        if (StringUtil.isNotEmpty(pid)) {
            PROVICE_CITY_AREA region = new PROVICE_CITY_AREA();
            // The child cities are read from the database by the province's AId, not from the
            // in-memory list that the threads filled.
            List<PROVICE_CITY_AREA> cityArr = region.getList(PROVICE_CITY_AREA.class, pid, "APId");
            // An empty database result leaves mCityList unchanged, so a later getAreaList still
            // searches the previous contents.
            if (cityArr != null && cityArr.size() > 0) {

                // mCityList is replaced by the database rows, and getAreaList later searches this
                // list by name.
                mCityList.clear();
                mCityList.addAll(cityArr);

                int citySize = mCityList.size();

                cityList = new String[citySize];

                for (int i = 0; i < citySize; i++) {
                    cityList[i] = mCityList.get(i).AName;
                }
            }
        }

        return cityList;
    }

    /**
     * 获取区域列表中的区域数组
     *
     * @param cityName
     * @return
     */
    public synchronized String[] getAreaList(String cityName) {
        // Searches mCityList, so the city name must belong to the rows loaded by the most recent
        // getCityList call or by CityThread. For example, a name not found there leaves cid empty
        // and the method returns null.
        String[] areaList = null;
        String cid = "";

        if (StringUtil.isNotEmpty(cityName)) {
            for (int j = 0; j < mCityList.size(); j++) {
                PROVICE_CITY_AREA cityItem = mCityList.get(j);
                if (cityItem != null) {
                    if (cityItem.AName.equals(cityName)) {
                        cid = cityItem.AId;
                        break;
                    }
                }
            }
        }

        if (StringUtil.isNotEmpty(cid)) {
            PROVICE_CITY_AREA region = new PROVICE_CITY_AREA();
            List<PROVICE_CITY_AREA> areaArr = region.getList(PROVICE_CITY_AREA.class, cid, "APId");

            // Unlike getCityList, an empty database result still replaces mAreaList and returns an
            // empty array rather than null.
            if (areaArr != null) {
                mAreaList.clear();
                mAreaList.addAll(areaArr);

                int areaSize = mAreaList.size();

                areaList = new String[areaSize];

                for (int i = 0; i < areaSize; i++) {
                    // Names are read from areaArr, which holds the same rows in the same order as
                    // mAreaList after the addAll above.
                    areaList[i] = areaArr.get(i).AName;
                }
            }
        }

        return areaList;
    }

}
