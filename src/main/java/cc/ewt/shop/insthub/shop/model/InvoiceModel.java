package cc.ewt.shop.insthub.shop.model;

import android.content.Context;
import android.net.Uri;

import cc.ewt.shop.insthub.BeeFramework.model.BaseModel;
import cc.ewt.shop.insthub.shop.ProtocolConst;
import cc.ewt.shop.insthub.shop.protocol.INVOICE;


/**
 * The user's saved invoices and delivery preference, used at checkout. The callers read the replies
 * themselves; every request passes the caller's returnType to OnMessageResponse, failures included.
 */
public class InvoiceModel extends BaseModel {

	public InvoiceModel(Context context) {
		super(context);
	}

	/**
	 * The user's saved invoices: data is an array of INVOICE objects.
	 */
	public void getInvoiceList(String userlogin, String clientkey, final int returnType) {
		String url = getHttpHost(false) + ProtocolConst.SUBMIT_ORDER_USER_INVOICE_LIST + Uri.encode(userlogin)
				+ "&clientkey=" + Uri.encode(clientkey);
		send(url, null, returnType);
	}

	/**
	 * Saves a new invoice. headText is the heading's text: for a company heading (2) it is the
	 * company name, for a personal one (1) the heading needs no name. The reply's data is the saved
	 * INVOICE.
	 */
	public void addInvoice(String userlogin, String clientkey, int invoiceType, int invoiceHead, String headText,
			String content, boolean isDefault, final int returnType) {
		String url = getHttpHost(false) + ProtocolConst.SUBMIT_ORDER_USER_INVOICE_ADD + Uri.encode(userlogin)
				+ "&clientkey=" + Uri.encode(clientkey)
				+ "&UII_InvoiceType=" + invoiceType
				+ "&UII_InvoiceHead=" + invoiceHead
				+ "&UII_CompanyInfo=" + Uri.encode(invoiceHead == 2 ? headText : "")
				+ "&UII_InvoinceContent=" + Uri.encode(content)
				+ "&UII_IsDefault=" + isDefault;
		send(url, null, returnType);
	}

	/**
	 * Saves the changes to a saved invoice (found by its UII_ID). The reply's data is the saved
	 * INVOICE.
	 */
	public void editInvoice(String userlogin, String clientkey, INVOICE invoice, final int returnType) {
		String url = getHttpHost(false) + ProtocolConst.SUBMIT_ORDER_USER_INVOICE_UPDATE + Uri.encode(clientkey)
				+ "&userlogin=" + Uri.encode(userlogin)
				+ "&UII_ID=" + invoice.UII_ID
				+ "&UII_InvoiceType=" + invoice.UII_InvoiceType
				+ "&UII_InvoiceHead=" + invoice.UII_InvoiceHead
				+ "&UII_CompanyInfo=" + Uri.encode(invoice.UII_CompanyInfo == null ? "" : invoice.UII_CompanyInfo)
				+ "&UII_InvoinceContent=" + Uri.encode(invoice.UII_InvoinceContent == null ? "" : invoice.UII_InvoinceContent)
				+ "&UII_IsDefault=" + invoice.UII_IsDefault;
		send(url, null, returnType);
	}

	/**
	 * Saves the user's delivery preference, which the next order takes: the delivery type (always 1),
	 * the pay type, the delivery date choice (always 0) and whether to confirm by phone before
	 * shipping (1) or not (0).
	 */
	public void editDispatch(String userlogin, String clientkey, int deliveryType, int payType, int giveDate,
			int giveNotice, final int returnType) {
		String url = getHttpHost(false) + ProtocolConst.SUBMIT_ORDER_USER_DELIVERY
				+ "&userlogin=" + Uri.encode(userlogin)
				+ "&clientkey=" + Uri.encode(clientkey)
				+ "&UO_DeliveryType=" + deliveryType
				+ "&UO_PayType=" + payType
				+ "&UO_RecGiveDate=" + giveDate
				+ "&UO_RecGiveNotice=" + giveNotice;
		send(url, null, returnType);
	}
}
