/*
 * Talks to the shop's order endpoints: it builds request URLs or parameter maps, sends them
 * through aq with a BeeCallback, and parses each JSON reply into public fields that callers read
 * once they are notified. Every request carries a returnType through to OnMessageResponse; most
 * callbacks call it from a finally block, so it runs even when parsing throws. List loading comes
 * in pairs: a first-page fetch that replaces order_list or mRepairOrderList, and a more-fetch that
 * works out the next page from how many items are already held and appends to the list. Both list
 * kinds write the same flag field, so it describes whichever list was fetched last. Cancel and
 * rebuy replies store an integer result that is read back through getters.
 */
package cc.ewt.shop.insthub.shop.model;

import android.content.Context;

import com.androidquery.callback.AjaxStatus;
import cc.ewt.shop.insthub.BeeFramework.model.BaseModel;
import cc.ewt.shop.insthub.BeeFramework.model.BeeCallback;
import cc.ewt.shop.insthub.shop.ProtocolConst;
import cc.ewt.shop.insthub.shop.protocol.EXPRESS;
import cc.ewt.shop.insthub.shop.protocol.GOODORDER;
import cc.ewt.shop.insthub.shop.protocol.PAGINATED;
import cc.ewt.shop.insthub.shop.protocol.PAGINATION;
import cc.ewt.shop.insthub.shop.protocol.REPAIRSGOODORDER;
import cc.ewt.shop.insthub.shop.protocol.SESSION;
import cc.ewt.shop.insthub.shop.protocol.STATUS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderModel extends BaseModel
{
    /**
     * Sent as the pagesize parameter and also used to spot the last page: a reply with fewer than
     * this many items clears flag. The more-fetchers divide the held count by it to pick the next
     * page.
     */
    private int pageSize = 10;

    /**
     * Set only by getOrderMore, from the reply's paginated object, and stays null until such a
     * reply succeeds.
     */
    public PAGINATED paginated;
    
    /**
     * Normal orders. fetchOrderList replaces the contents, fetchOrderListMore and getOrderMore
     * append, and fetchOrderDetails empties it. Its size drives the next page number, so anything
     * else added here shifts the page requested.
     */
    public ArrayList<GOODORDER> order_list = new ArrayList<GOODORDER>();
    
    public ArrayList<EXPRESS> express_list = new ArrayList<EXPRESS>();
    
    /**
     * Repair orders, replaced by fetchRepairOrderList and appended to by
     * fetchRepairsOrderListMore, the same way as order_list.
     */
    public ArrayList<REPAIRSGOODORDER> mRepairOrderList = new ArrayList<REPAIRSGOODORDER>();
    
    /**
     * Replaced by fetchOrderDetails with the parsed detail; it starts as an empty GOODORDER rather
     * than null.
     */
    public GOODORDER order = new GOODORDER();
    
    private int mCancelResult;
    
    /**
     * Result code from the last rebuy reply. Like mCancelResult it stays 0 until a reply is parsed
     * and keeps its old value when parsing fails.
     */
    private int mRebuyResult;
    
    /**
     * This holds the result of the last orderCancel reply. It is 0 until one is parsed.
     */
    public int getCancelResult()
    {
        return mCancelResult;
    }

    /**
     * Read this from the returnType handler: orderRebuy's callback sets the field before
     * OnMessageResponse runs.
     */
    public int getRebuyResult()
    {
        return mRebuyResult;
    }

    /**
     * The context goes to BaseModel. Every list starts empty and flag starts true.
     */
    public OrderModel(Context context)
    {
        super(context);
    }

    /**
     * True while another page may exist. Callers can check it before a more-fetch so they do not
     * ask for pages past the end.
     */
    public boolean isFlag() {
		return flag;
	}
	/**
	 * Overwrites the paging state directly; the next successful first-page fetch sets it back to
	 * true in any case.
	 */
	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	/**
	 * Starts true so the first more-fetch is allowed. Only the first-page fetchers raise it again
	 * after it drops.
	 */
	private boolean flag = true;
    
    // 普通订单列表
    public void fetchOrderList(String userlogin, String type, int orderType, int page,
            final int returnType)
    {
        String url = getHttpHost(false) + ProtocolConst.ORDER_LIST;
        
        url += "&u=" + userlogin + "&type=" + type + "&class="+orderType+"&pagesize=" + pageSize + "&page=" + page;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>()
        {
            
            @Override
            public void callback(String urlStr, JSONObject jo, AjaxStatus status)
            {
                try
                {
                    // A reply counts as a success only when state is 1. Otherwise order_list and
                    // flag keep their values, and the finally block still notifies listeners.
                    STATUS responseStatus = STATUS.fromJson(jo);
                    if (responseStatus.state == 1)
                    {
                    	// A fresh first page reopens paging, so a list that had reached its end
                    	// can be loaded again.
                    	flag = true;
                    	
                        // getString throws if data is missing, and the JSONArray constructor
                        // throws if the value is not array text. Both happen before the list is
                        // cleared, so the old list survives such a reply.
                        String data = jo.getString("data");
                        JSONArray array = new JSONArray(data);
                        // Clearing before the emptiness check means an empty reply leaves an empty
                        // list, not the previous one.
                        order_list.clear();
                        if (array != null && array.length()>0) {
							order_list.clear();
							// 即将到达最后一页
                            if(array.length() < pageSize){
                            	flag = false;
                            }
                            // If one element fails to parse, the orders before it stay in the list
                            // and the rest are dropped.
                            for (int i = 0; i < array.length(); i++) {
								JSONObject orderObj = array.getJSONObject(i);
								GOODORDER order = GOODORDER.fromJson(orderObj);
	                            order_list.add(order);
							}
                        } else {
                        	// 当前没有更多数据
                        	flag = false;
                        }
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    try
                    {
                        // Runs whether parsing worked or not, so the caller always hears that the
                        // request finished. Only JSON errors thrown by the notification itself are
                        // caught here.
                        OnMessageResponse(urlStr, jo, status, returnType);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        };
        
        cb.url(url).type(JSONObject.class);
        // The first-page request goes through aq.progress(mPd); the more-fetch below does not.
        aq.progress(mPd).ajax(cb);
    }
    
    // 获取更多的普通订单列表
    public void fetchOrderListMore(String userlogin, String type, int orderType, final int returnType)
    {
        String url = getHttpHost(false) + ProtocolConst.ORDER_LIST;
        
        // Next page from what is held: 20 orders gives 20 / 10 + 1 = 3. This relies on order_list
        // holding only pages of this same query.
        int page = (order_list.size() / pageSize) + 1;
        
        url += "&u=" + userlogin + "&type=" + type  + "&class="+orderType+  "&pagesize=" + pageSize + "&page=" + page;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>()
        {
            @Override
            public void callback(String urlStr, JSONObject jo, AjaxStatus status)
            {
                try
                {
                    STATUS responseStatus = STATUS.fromJson(jo);
                    if (responseStatus.state == 1)
                    {
                        String data = jo.getString("data");
                        // Unlike fetchOrderList, a JSON null in data, which getString returns as
                        // the text "null", ends paging instead of failing to parse.
                        if(data!=null && !data.equals("null")){
                        	
                        	JSONArray array = new JSONArray(data);
                        	if (array != null && array.length()>0) {
								// 即将到达最后一页
	                            if(array.length() < pageSize){
	                            	// Only lowered here. Nothing in the more-fetch raises flag
	                            	// again.
	                            	flag = false;
	                            }
	                            
								for (int i = 0; i < array.length(); i++) {
									JSONObject orderObj = array.getJSONObject(i);
									GOODORDER order = GOODORDER.fromJson(orderObj);
		                            // Appends after the orders already held, so a parse failure
		                            // partway through leaves a partial page at the end.
		                            order_list.add(order);
								}
	                        	
	                        }else{
	                        	// 当前没有更多数据
	                        	flag = false;
	                        }
                        }else{
                        	// 当前没有更多数据
                        	flag = false;
                        }
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    try
                    {
                        OnMessageResponse(urlStr, jo, status, returnType);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        };
        
        cb.url(url).type(JSONObject.class);
        aq.ajax(cb);
    }
    
    // 维修订单列表
    public void fetchRepairOrderList(String userlogin, int page, final int returnType)
    {
        String url = getHttpHost(false) + ProtocolConst.ORDER_REPAIRS_LIST;
        
        // userlogin is appended straight after ORDER_REPAIRS_LIST with no key of its own, so the
        // constant supplies whatever comes before it.
        url += userlogin + "&pagesize=" + pageSize + "&page=" + page;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>()
        {
            @Override
            public void callback(String urlStr, JSONObject jo, AjaxStatus status)
            {
                try
                {
                    STATUS responseStatus = STATUS.fromJson(jo);
                    if (responseStatus.state == 1)
                    {
                    	// This is the same flag the normal order list uses, so loading repairs
                    	// resets the paging state for both lists.
                    	flag = true;
                    	
                        // Reads the data text held by the parsed STATUS rather than calling
                        // getString on the reply. The list is cleared only after this parse
                        // succeeds.
                        JSONArray array = new JSONArray(responseStatus.data);
                        mRepairOrderList.clear();
                        if (array != null && array.length()>0) {
                        	mRepairOrderList.clear();
                        	// 即将到达最后一页
                            if(array.length() < pageSize){
                            	flag = false;
                            }
                            for (int i = 0; i < array.length(); i++) {
								JSONObject orderObj = array.getJSONObject(i);
								REPAIRSGOODORDER order = REPAIRSGOODORDER.fromJson(orderObj);
	                            mRepairOrderList.add(order);
							}
                        } else {
                        	// 当前没有更多数据
                        	flag = false;
                        }
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    try
                    {
                        OnMessageResponse(urlStr, jo, status, returnType);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        };
        
        cb.url(url).type(JSONObject.class);
        aq.progress(mPd).ajax(cb);
    }
    
    // 获取更多的维修订单列表
    public void fetchRepairsOrderListMore(String userlogin, final int returnType)
    {
        String url = getHttpHost(false) + ProtocolConst.ORDER_REPAIRS_LIST;
        
        // Same page rule as fetchOrderListMore, counted on mRepairOrderList: 30 repairs held asks
        // for page 4.
        int page = (mRepairOrderList.size() / pageSize) + 1;
        
        url += userlogin + "&pagesize=" + pageSize + "&page=" + page;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>()
        {
            @Override
            public void callback(String urlStr, JSONObject jo, AjaxStatus status)
            {
                try
                {
                    STATUS responseStatus = STATUS.fromJson(jo);
                    if (responseStatus.state == 1)
                    {
                        // A missing data value and the text "null" both end paging here instead of
                        // throwing.
                        if(responseStatus.data!=null && !responseStatus.data.equals("null")){
                        	
                        	JSONArray array = new JSONArray(responseStatus.data);
                        	if (array != null && array.length()>0) {
								// 即将到达最后一页
	                            if(array.length() < pageSize){
	                            	flag = false;
	                            }
	                            
								for (int i = 0; i < array.length(); i++) {
									JSONObject orderObj = array.getJSONObject(i);
									REPAIRSGOODORDER order = REPAIRSGOODORDER.fromJson(orderObj);
		                            mRepairOrderList.add(order);
								}
	                        	
	                        }else{
	                        	// 当前没有更多数据
	                        	flag = false;
	                        }
                        }else{
                        	// 当前没有更多数据
                        	flag = false;
                        }
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    try
                    {
                        OnMessageResponse(urlStr, jo, status, returnType);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        };
        
        cb.url(url).type(JSONObject.class);
        aq.ajax(cb);
    }
    
    // 通过订单 ID，获取订单详情
    public void fetchOrderDetails(String orderSerial, final int returnType)
    {
        String url = getHttpHost(false) + ProtocolConst.ORDER_DETAILS;
        // orderSerial is appended directly to the details endpoint.
        url += orderSerial;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>()
        {
            @Override
            public void callback(String urlStr, JSONObject jo, AjaxStatus status)
            {
                try
                {
                    STATUS responseStatus = STATUS.fromJson(jo);
                    if (responseStatus.state == 1)
                    {
                        String data = jo.getString("data");
                        // data must be a JSON object; a missing value or an array throws, and
                        // order stays unchanged.
                        JSONObject orderObj = new JSONObject(data);
                        // Every successful detail reply empties the normal order list, so a later
                        // fetchOrderListMore counts zero orders and asks for page 1.
                        order_list.clear();
                        order = GOODORDER.fromJson(orderObj);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    try
                    {
                        OnMessageResponse(urlStr, jo, status, returnType);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        };
        
        cb.url(url).type(JSONObject.class);
        aq.progress(mPd).ajax(cb);
    }
    
    // 应用维修或退货
    public void applyReturns(String rep_type, String userLogin, GOODORDER goodOrder, final int returnType)
    {
    	String url = getHttpHost(false) + ProtocolConst.ORDER_APPLY_RETURNS;
    	
    	BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>()
    	{
    		@Override
    		public void callback(String urlStr, JSONObject jo, AjaxStatus status)
    		{
    			try
    			{
    				// Stores nothing and does not inspect the reply; whether the request succeeded
    				// is left to the returnType handler.
    				OnMessageResponse(urlStr, jo, status, returnType);
    			}
    			catch (JSONException e)
    			{
					e.printStackTrace();
    			}
    		}
    	};
    	
    	// The values travel as request parameters, not in the URL. Only the order's serial is
    	// taken from goodOrder.
    	Map<String, String> params = new HashMap<String, String>();
    	params.put("userlogin", userLogin);
    	params.put("R_OrderID", goodOrder.UO_OrderSerial);
    	params.put("R_RepType", rep_type);
    	
    	cb.url(url).type(JSONObject.class).params(params);
    	aq.progress(mPd).ajax(cb);
    }
    
    // 应用退款
    public void applyRefundments(String userLogin, GOODORDER order, String applyReason, final int returnType)
    {
    	String url = getHttpHost(false) + ProtocolConst.ORDER_APPLY_REFUNDMENTS;
    	
    	BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>()
    	{
    		@Override
    		public void callback(String urlStr, JSONObject jo, AjaxStatus status)
    		{
    			try
    			{
    				// As in applyReturns, the reply is only handed on, with no state check and no
    				// stored field.
    				OnMessageResponse(urlStr, jo, status, returnType);
    			}
    			catch (JSONException e)
    			{
    				e.printStackTrace();
    			}
    		}
    	};
    	
    	Map<String, String> params = new HashMap<String, String>();
    	params.put("userlogin", userLogin);
    	params.put("AR_OrderID", order.UO_OrderSerial);
    	// The refund amount is always the order's whole UO_TotalPayAmount; this method cannot ask
    	// for a partial amount.
    	params.put("AR_RefundAmount", order.UO_TotalPayAmount);
    	params.put("AR_ApplyReason", applyReason);
    	
    	cb.url(url).type(JSONObject.class).params(params);
    	aq.progress(mPd).ajax(cb);
    }
    
    public void getOrderMore(String type, final int returnType)
    {
        String url = getHttpHost(false) + ProtocolConst.ORDER_LIST;
        
        // This uses another request shape than fetchOrderListMore: a single json parameter carries
        // session, pagination and type, and the reply's status is a nested object.
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>()
        {
            @Override
            public void callback(String urlStr, JSONObject jo, AjaxStatus status)
            {
                // BaseModel's own callback runs first, before any parsing or notification.
                OrderModel.this.callback(urlStr, jo, status);
                
                STATUS responseStatus;
                try
                {
                    // Status is read from the nested status object here, while the other callbacks
                    // pass the whole reply to STATUS.fromJson.
                    responseStatus = STATUS.fromJson(jo.optJSONObject("status"));
                    if (responseStatus.state == 1)
                    {
                        // optJSONArray gives null for a missing or non-array data value, so such a
                        // reply adds nothing instead of throwing.
                        JSONArray data = jo.optJSONArray("data");
                        if (data!=null && data.length()>0) {
							for (int i = 0; i < data.length(); i++) {
								JSONObject orderObj = data.getJSONObject(i);
								GOODORDER order = GOODORDER.fromJson(orderObj);
	                            order_list.add(order);
							}
                        }
                        // flag is not touched on this path; paging details come back in paginated
                        // instead.
                        paginated = PAGINATED.fromJson(jo.optJSONObject("paginated"));
                    }
                    
                    // The notification sits inside the try, so a JSONException while parsing an
                    // order skips it and the caller hears nothing.
                    OnMessageResponse(urlStr, jo, status, returnType);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                
            }
        };
        
        // Session data is read from the shared SESSION instance when the call is made.
        SESSION session = SESSION.getInstance();
        
        PAGINATION pagination = new PAGINATION();
        // The page is worked out from the loaded count and pageSize.
        // For example, 10 orders gives page 2.
        pagination.page = order_list.size() / pageSize + 1;
        // Asks for pageSize items, the same divisor used to work out the page above.
        pagination.count = pageSize;
        
        JSONObject object = new JSONObject();
        Map<String, String> params = new HashMap<String, String>();
        try
        {
            object.put("session", session.toJson());
            object.put("pagination", pagination.toJson());
            object.put("type", type);
            
        }
        catch (JSONException e1)
        {
        }
        // If a put failed, the json parameter carries only the keys added before the failure.
        params.put("json", object.toString());
        
        cb.url(url).type(JSONObject.class).params(params);
        
        aq.ajax(cb);
    }
    
    // 关闭订单/取消订单
    public void orderCancel(String clientkey, String userlogin, String orderserial, final int returnType)
    {
        String url = getHttpHost(false) + ProtocolConst.ORDER_CANCEL;
        
        // The values are joined onto ORDER_CANCEL as given. The first pair has no leading
        // ampersand, while getOrderPaySerial starts with one, so each relies on how its constant
        // ends.
        url += "clientkey=" + clientkey + "&userlogin=" + userlogin + "&orderserial=" + orderserial;
        
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>()
        {
            @Override
            public void callback(String urlStr, JSONObject jo, AjaxStatus status)
            {
                try
                {
                    STATUS responseStatus = STATUS.fromJson(jo);
                    // The result is read without checking the state. If parsing fails,
                    // mCancelResult keeps its previous value.
                    JSONObject data = new JSONObject(responseStatus.data);
                    // The field is set before OnMessageResponse runs, so a listener reading
                    // getCancelResult sees the new value.
                    mCancelResult = data.getInt("result");
                    
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    try
                    {
                        OnMessageResponse(urlStr, jo, status, returnType);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                
            }
            
        };
        
        cb.url(url).type(JSONObject.class);
        // Goes through aq.progress(mPd), like the first-page list fetches.
        aq.progress(mPd).ajax(cb);
    }
    
    // 获取订单的支付流水单号
    public void getOrderPaySerial(String clientkey, String userlogin, String orderserial, final int returnType)
    {
        String url = getHttpHost(false) + ProtocolConst.ORDER_GET_PAY_SERIAL;
        // The reply is not parsed into any field here; BaseModel's callback sees it first, then
        // the returnType handler.
        url += "&clientkey=" + clientkey + "&userlogin=" + userlogin + "&orderserial=" + orderserial;
        
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>()
        {
            @Override
            public void callback(String urlStr, JSONObject jo, AjaxStatus status)
            {
                try
                {
                    // Any exception from BaseModel's callback is caught, so the notification in
                    // finally still runs.
                    OrderModel.this.callback(urlStr, jo, status);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    try
                    {
                        OnMessageResponse(urlStr, jo, status, returnType);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        };
        
        cb.url(url).type(JSONObject.class);
        // Sent without aq.progress, unlike orderCancel and orderRebuy.
        aq.ajax(cb);
        
    }
    
    // 确认收货
    public void affirmReceived(int order_id, final int returnType)
    {
        // This URL is the constant alone, without getHttpHost, unlike every other request here.
        String url = ProtocolConst.AFFIRMRECEIVED;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>()
        {
            @Override
            public void callback(String urlStr, JSONObject jo, AjaxStatus status)
            {
                OrderModel.this.callback(urlStr, jo, status);
                
                STATUS responseStatus;
                try
                {
                    responseStatus = STATUS.fromJson(jo.optJSONObject("status"));
                    // Listeners are told only when state is 1. On any other state, or when parsing
                    // throws, OnMessageResponse is not called at all.
                    if (responseStatus.state == 1)
                    {
                        OnMessageResponse(urlStr, jo, status, returnType);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                
            }
        };
        
        SESSION session = SESSION.getInstance();
        JSONObject object = new JSONObject();
        Map<String, String> params = new HashMap<String, String>();
        try
        {
            object.put("session", session.toJson());
            // The order is named by an int id here, while the other order calls pass a serial
            // string.
            object.put("order_id", order_id);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        params.put("json", object.toString());
        
        cb.url(url).type(JSONObject.class).params(params);
        aq.ajax(cb);
        
    }
    
    // 一键购买
    public void orderRebuy(String clientkey, String userlogin, String orderserial, final int returnType)
    {
        String url = getHttpHost(false) + ProtocolConst.ORDER_REBUY;
        
        // Built the same way as orderCancel's URL, against ORDER_REBUY.
        url += "clientkey=" + clientkey + "&userlogin=" + userlogin + "&orderserial=" + orderserial;
        
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>()
        {
            @Override
            public void callback(String urlStr, JSONObject jo, AjaxStatus status)
            {
                try
                {
                    STATUS responseStatus = STATUS.fromJson(jo);
                    // As in orderCancel, state is not checked. The result is stored whenever data
                    // parses as an object with an integer result; otherwise the previous
                    // mRebuyResult is kept.
                    JSONObject data = new JSONObject(responseStatus.data);
                    mRebuyResult = data.getInt("result");
                    
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    try
                    {
                        OnMessageResponse(urlStr, jo, status, returnType);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                
            }
            
        };
        
        cb.url(url).type(JSONObject.class);
        aq.progress(mPd).ajax(cb);
        
    }
    
    // 购买完成
    public void paySuccessToServer(String clientkey, String userlogin, String orderserial, final int returnType)
    {
        String url = getHttpHost(false) + ProtocolConst.ORDER_PAY_SUCCESS_TO_SERVER;
        // clientkey follows the constant directly with no key name, while userlogin and
        // orderserial get their own key pairs.
        url += clientkey + "&userlogin=" + userlogin + "&orderserial=" + orderserial;
        
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>()
        {
            @Override
            public void callback(String urlStr, JSONObject jo, AjaxStatus status)
            {
                try
                {
                    // As in getOrderPaySerial, nothing is stored, and any exception from
                    // BaseModel's callback is caught so the returnType handler is still notified.
                    OrderModel.this.callback(urlStr, jo, status);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    try
                    {
                        OnMessageResponse(urlStr, jo, status, returnType);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        };
        
        cb.url(url).type(JSONObject.class);
        // Unlike getOrderPaySerial, this request goes through aq.progress(mPd).
        aq.progress(mPd).ajax(cb);
    }
    
}
