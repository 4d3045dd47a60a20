/*
 * Lets the user choose invoice settings for an order and returns them to the calling screen. On
 * creation it reads the login and client key from the userInfo preferences and asks InvoiceModel
 * for the saved invoice list. OnMessageResponse then loads the last entry into the shared invoice
 * field, or requests a default invoice when the list is empty. Clicks on the type, title and
 * content rows change that one invoice object and redraw the matching check icons. After an edit
 * or add reply, setResultData hands the invoice back through the result intent, stores it as JSON
 * in preferences and closes the screen.
 */
package cc.ewt.shop.insthub.shop.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.ewt.shop.R;
import com.androidquery.callback.AjaxStatus;
import cc.ewt.shop.insthub.BeeFramework.activity.BaseActivity;
import cc.ewt.shop.insthub.BeeFramework.model.BusinessResponse;
import cc.ewt.shop.insthub.shop.adapter.InvoiceAdapter;
import cc.ewt.shop.insthub.shop.model.InvoiceModel;
import cc.ewt.shop.insthub.shop.protocol.INVOICE;
import cc.ewt.shop.insthub.shop.protocol.INV_LIST;
import cc.ewt.shop.insthub.shop.protocol.STATUS;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceActivity extends BaseActivity implements View.OnClickListener, BusinessResponse{

	private ImageView back;
	private Button save;
	private LinearLayout mViewType;
	private LinearLayout mViewTitlePerson;
	private LinearLayout mViewTitleCompany;
	private LinearLayout mViewContentDetail;
	private LinearLayout mViewContentOffice;
	private LinearLayout mViewContentPc;
	private LinearLayout mViewContentGoods;
	private ImageView mIvType;
	private ImageView mIvTitlePerson;
	private ImageView mIvTitleCompany;
	private ImageView mIvContentDetail;
	private ImageView mIvContentOffice;
	private ImageView mIvContentPc;
	private ImageView mIvContentGoods;
	private EditText mEtCompany;
	private InvoiceAdapter invoiceAdapterType;
	private InvoiceAdapter invoiceAdapterTitle;
	private InvoiceAdapter invoiceAdapterContent;
	private final int INVOICE_CATEGORY_TYPE=1;
	private final int INVOICE_CATEGORY_TITLE=2;
	private final int INVOICE_CATEGORY_CONTENT=3;
	
	/**
	 * Request codes passed to InvoiceModel and echoed back as returnType, so OnMessageResponse can
	 * tell the three kinds of reply apart.
	 */
	private final int INVOICE_UPDATE=10;
	private final int INVOICE_LIST=11;
	private final int INVOICE_ADD=12;
	private Button mBtnAdd;
	private InvoiceModel mInvoiceModel;
	private String mUserlogin;
	private String mClientkey;
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	private INV_LIST mInvoiceType = new INV_LIST();
	private INV_LIST mInvoiceContent = new INV_LIST();
	private INV_LIST mInvoiceTitle = new INV_LIST();
	private ArrayList<INV_LIST> mListTitle = new ArrayList<INV_LIST>();
	private ArrayList<INV_LIST> mListContent = new ArrayList<INV_LIST>();
	private ArrayList<INV_LIST> mListType = new ArrayList<INV_LIST>();
	/**
	 * Every invoice from the list reply is appended here, but only the last one is edited.
	 */
	private ArrayList<INVOICE> mInvoiceList = new ArrayList<INVOICE>();
	/**
	 * The single invoice that all clicks edit and that setResultData returns. It is replaced by
	 * the loaded or newly added invoice when a reply arrives.
	 */
	private INVOICE invoice=new INVOICE();
	/**
	 * Keeps the company-name watcher inactive until the list reply has filled the form.
	 */
	private boolean isinit=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invoice);
		this.mActivityName = this.getString(R.string.invoice_activity_name);
		// A missing login or client key is read as an empty string.
		shared=getSharedPreferences("userInfo", MODE_PRIVATE);
		editor=shared.edit();
		mUserlogin = shared.getString("userlogin", "");
		mClientkey = shared.getString("clientkey", "");
		
		// The activity registers itself as listener before requesting the list, so the reply
		// reaches OnMessageResponse with returnType INVOICE_LIST.
		mInvoiceModel = new InvoiceModel(this);
		mInvoiceModel.addResponseListener(this);
		mInvoiceModel.getInvoiceList(mUserlogin, mClientkey,INVOICE_LIST);
		
		getIntent();

		back = (ImageView) findViewById(R.id.invoice_back);
		back.setOnClickListener(this);
		save = (Button) findViewById(R.id.invoice_save);
		save.setOnClickListener(this);
		mBtnAdd = (Button) findViewById(R.id.invoice_add);
		mBtnAdd.setOnClickListener(this);
		
		mViewType = (LinearLayout) findViewById(R.id.invoice_type);
		mViewTitlePerson=(LinearLayout) findViewById(R.id.invoice_title_person);
		mViewTitleCompany=(LinearLayout) findViewById(R.id.invoice_title_company);
		mViewContentDetail=(LinearLayout) findViewById(R.id.invoice_content_detail);
		mViewContentOffice=(LinearLayout) findViewById(R.id.invoice_content_office);
		mViewContentPc=(LinearLayout) findViewById(R.id.invoice_content_pc);
		mViewContentGoods=(LinearLayout) findViewById(R.id.invoice_content_goods);
		
		mIvType=(ImageView) findViewById(R.id.invoice_type_select);
		mIvTitlePerson=(ImageView) findViewById(R.id.invoice_title_person_select);
		mIvTitleCompany=(ImageView) findViewById(R.id.invoice_title_company_select);
		mIvContentDetail=(ImageView) findViewById(R.id.invoice_content_detail_select);
		mIvContentOffice=(ImageView) findViewById(R.id.invoice_content_office_select);
		mIvContentPc=(ImageView) findViewById(R.id.invoice_content_pc_select);
		mIvContentGoods=(ImageView) findViewById(R.id.invoice_content_goods_select);
		//输入单位名称后切换为单位抬头
		mEtCompany=(EditText) findViewById(R.id.invoice_title_company_edit);
		mEtCompany.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				String editStr = mEtCompany.getText().toString();
				// Typing a non-empty name selects the company title (head 2) and stores the name.
				// Clearing the field leaves the previous choice in place.
				if (!isinit&&editStr.length() > 0) {
					invoice.UII_InvoiceHead=2;
					invoice.UII_CompanyInfo=editStr;
					setInvoiceTitleSelect(invoice);
				}
			}
		});
		
		mViewType.setOnClickListener(this);
		mViewTitlePerson.setOnClickListener(this);
		mViewTitleCompany.setOnClickListener(this);
		mViewContentDetail.setOnClickListener(this);
		mViewContentOffice.setOnClickListener(this);
		mViewContentPc.setOnClickListener(this);
		mViewContentGoods.setOnClickListener(this);
	}
	/**
	 * Builds fixed option lists with string ids counting from "0": one type entry, two title
	 * entries (person, company) and four content entries (detail, office, pc, goods), each
	 * labelled from string resources.
	 */
	private void initData(){
		INV_LIST invoiceType=new INV_LIST();
		invoiceType.id="0";
		invoiceType.value=this.getString(R.string.invoice_type_item);
		mListType.add(invoiceType);
		for(int i=0;i<2;i++){
			INV_LIST invoiceTitle=new INV_LIST();
			invoiceTitle.id=i+"";
			switch (i) {
			case 0:
				invoiceTitle.value=this.getString(R.string.invoice_title_item_person);
				break;
			case 1:
				invoiceTitle.value=this.getString(R.string.invoice_title_item_company);
				break;
			default:
				break;
			}
			mListTitle.add(invoiceTitle);
		}
		for(int i=0;i<4;i++){
			INV_LIST invoiceContent=new INV_LIST();
			invoiceContent.id=i+"";
			switch (i) {
			case 0:
				invoiceContent.value=this.getString(R.string.invoice_content_item_detail);
				break;
			case 1:
				invoiceContent.value=this.getString(R.string.invoice_content_item_office);
				break;
			case 2:
				invoiceContent.value=this.getString(R.string.invoice_content_item_pc);
				break;
			case 3:
				invoiceContent.value=this.getString(R.string.invoice_content_item_goods);
				break;
			default:
				break;
			}
			mListContent.add(invoiceContent);
		}
	}
	
	/**
	 * Marks the type icon checked only when UII_InvoiceType is 1. Any other value leaves the icon
	 * as it is, since nothing here unchecks it.
	 */
	private void setInvoiceTypeSelect(INVOICE invoice){
		if(invoice.UII_InvoiceType==1){
			mIvType.setBackgroundResource(R.drawable.check_checked);
		}
	}
	/**
	 * Head 1 checks the person icon and head 2 the company icon, unchecking the other one. Any
	 * other value changes neither icon.
	 */
	private void setInvoiceTitleSelect(INVOICE invoice){
		if(invoice.UII_InvoiceHead==1){
			mIvTitlePerson.setBackgroundResource(R.drawable.check_checked);
			mIvTitleCompany.setBackgroundResource(R.drawable.check_unchecked);
		}else if(invoice.UII_InvoiceHead==2){
			mIvTitlePerson.setBackgroundResource(R.drawable.check_unchecked);
			mIvTitleCompany.setBackgroundResource(R.drawable.check_checked);
		}
	}
	
	/**
	 * Matches the content text against four fixed literals and checks exactly one of the four
	 * icons. Text that matches none of them leaves all icons as they were.
	 */
	private void setInvoiceContentSelect(INVOICE invoice){
		if(invoice.UII_InvoinceContent.equals("明细")){
			mIvContentDetail.setBackgroundResource(R.drawable.check_checked);
			mIvContentOffice.setBackgroundResource(R.drawable.check_unchecked);
			mIvContentPc.setBackgroundResource(R.drawable.check_unchecked);
			mIvContentGoods.setBackgroundResource(R.drawable.check_unchecked);
		}else if(invoice.UII_InvoinceContent.equals("办公用品")){
			mIvContentDetail.setBackgroundResource(R.drawable.check_unchecked);
			mIvContentOffice.setBackgroundResource(R.drawable.check_checked);
			mIvContentPc.setBackgroundResource(R.drawable.check_unchecked);
			mIvContentGoods.setBackgroundResource(R.drawable.check_unchecked);
		}else if(invoice.UII_InvoinceContent.equals("电脑配件")){
			mIvContentDetail.setBackgroundResource(R.drawable.check_unchecked);
			mIvContentOffice.setBackgroundResource(R.drawable.check_unchecked);
			mIvContentPc.setBackgroundResource(R.drawable.check_checked);
			mIvContentGoods.setBackgroundResource(R.drawable.check_unchecked);
		}else if(invoice.UII_InvoinceContent.equals("耗材")){
			mIvContentDetail.setBackgroundResource(R.drawable.check_unchecked);
			mIvContentOffice.setBackgroundResource(R.drawable.check_unchecked);
			mIvContentPc.setBackgroundResource(R.drawable.check_unchecked);
			mIvContentGoods.setBackgroundResource(R.drawable.check_checked);
		}
	}
	
	@Override
	public void onClick(View v) {
		String eventId = "";
		switch (v.getId()) {
		case R.id.invoice_back:
			finish();
			break;
		// Save falls through to add, so both buttons send the current invoice as an edit. The
		// INVOICE_UPDATE reply then closes the screen.
		case R.id.invoice_save:			
		case R.id.invoice_add:
			eventId = this.getString(R.string.invoice_save);
			if(invoice!=null){
				mInvoiceModel.editInvoice(mUserlogin, mClientkey, invoice, INVOICE_UPDATE);
			}else{
				toast(this,R.string.invoice_submit_msg);
			}
			break;
		case R.id.invoice_type:
			eventId =  this.getString(R.string.invoice_type);
			// Type is only ever set to 1 here. No click sets it back to another value.
			invoice.UII_InvoiceType=1;
			setInvoiceTypeSelect(invoice);
			break;
		case R.id.invoice_title_person:
			eventId = this.getString(R.string.invoice_title_person);
			invoice.UII_InvoiceHead=1;
			setInvoiceTitleSelect(invoice);
			break;
		case R.id.invoice_title_company:
			eventId = this.getString(R.string.invoice_title_company);
			invoice.UII_InvoiceHead=2;
			setInvoiceTitleSelect(invoice);
			break;
		case R.id.invoice_content_detail:
			eventId =this.getString(R.string.invoice_content_detail);
			// Content is stored as the resource label. setInvoiceContentSelect then picks the icon
			// by comparing that text.
			invoice.UII_InvoinceContent=this.getString(R.string.invoice_content_item_detail);
			setInvoiceContentSelect(invoice);
			break;
		case R.id.invoice_content_office:
			eventId = this.getString(R.string.invoice_content_office);
			invoice.UII_InvoinceContent=this.getString(R.string.invoice_content_item_office);
			setInvoiceContentSelect(invoice);
			break;
		case R.id.invoice_content_pc:
			eventId = this.getString(R.string.invoice_content_pc);
			invoice.UII_InvoinceContent=this.getString(R.string.invoice_content_item_pc);
			setInvoiceContentSelect(invoice);
			break;
		case R.id.invoice_content_goods:
			eventId = this.getString(R.string.invoice_content_goods);
			invoice.UII_InvoinceContent=this.getString(R.string.invoice_content_item_goods);
			setInvoiceContentSelect(invoice);
			break;
		default:
			break;
		}
		// Every click, including back, reports eventId. For the back button and unmatched ids it
		// keeps the value it was given at the start of onClick.
		sendAnalyticsEvents(this, eventId);
	}
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status, int returnType) throws JSONException {
		// The update reply leads straight to setResultData without reading jo or status.
		if(returnType==INVOICE_UPDATE){
			setResultData();
			
		}else if(returnType==INVOICE_LIST){
			// STATUS wraps the reply: state 1 means success, with the payload carried in data as
			// text.
			STATUS response=STATUS.fromJson(jo);
			if(response!=null){
				if(response.state==1){
					// response.data holds the list as a JSON array string. Malformed text throws
					// JSONException out of this method.
					JSONArray dataJsonArray = new JSONArray(response.data);
					if(dataJsonArray!=null&&dataJsonArray.length()>0){
						INVOICE invoiceItem = null;
						JSONObject invoiceJsonObject = null;
						for(int i=0;i<dataJsonArray.length();i++){
							invoiceJsonObject=dataJsonArray.getJSONObject(i);
							invoiceItem=INVOICE.fromJson(invoiceJsonObject);
							mInvoiceList.add(invoiceItem);
							if(i==dataJsonArray.length()-1){
								// The last entry in the server list becomes the invoice being
								// edited. Earlier entries are only collected in mInvoiceList.
								invoice=invoiceItem;
								mEtCompany.setText(invoiceItem.UII_CompanyInfo);
								// Puts the cursor at the end of the loaded company name.
								mEtCompany.setSelection(invoiceItem.UII_CompanyInfo.length());
								setInvoiceTypeSelect(invoiceItem);
								setInvoiceTitleSelect(invoiceItem);
								setInvoiceContentSelect(invoiceItem);
								// Cleared only after the setText above, so filling the field from
								// the server does not make the watcher force the company title.
								isinit=false;
							}
						}
					}else{
						//没有发票信息时添加一条默认发票
						mInvoiceModel.addInvoice(mUserlogin, mClientkey, 1, 1, this.getString(R.string.invoice_title_item_person), this.getString(R.string.invoice_content_item_detail), true, INVOICE_ADD);
					}
				}else{
					// A state other than 1 shows the server message and leaves the form unchanged.
					toast(this, response.msg);
				}
			}
		}else if(returnType==INVOICE_ADD){
			STATUS addResponse=STATUS.fromJson(jo);
			if(addResponse!=null){
				if(addResponse.state==1){
					// The newly created default becomes the invoice and is returned at once. A
					// failed add leaves the screen open with isinit still true, so the watcher
					// stays inactive.
					invoice=INVOICE.fromJson(new JSONObject(addResponse.data));
					setResultData();
				}
			}
		}
	}
	
	/**
	 * Returns the current invoice in the result intent under KEY_SUBMIT_ORDER_INVOICE. It also
	 * saves the invoice's JSON form in the userInfo preferences under the same key, using a
	 * synchronous commit. If serialising fails, only the stack trace is printed; the result is
	 * still set and the activity still finishes.
	 */
	private void setResultData(){
		Intent intent = new Intent();
		intent.putExtra("KEY_SUBMIT_ORDER_INVOICE", invoice);
		setResult(RESULT_OK, intent);
		JSONObject objInvoice;
		try {
			objInvoice = invoice.toJson();
			editor.putString("KEY_SUBMIT_ORDER_INVOICE", objInvoice.toString());
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mInvoiceModel!=null){
			mInvoiceModel=null;
		}
		if(mInvoiceList!=null){
			mInvoiceList.clear();
		}
		if(mListContent!=null){
			mListContent.clear();
		}
		if(mListTitle!=null){
			mListTitle.clear();
		}
		if(mListType!=null){
			mListType.clear();
		}
	}
}
