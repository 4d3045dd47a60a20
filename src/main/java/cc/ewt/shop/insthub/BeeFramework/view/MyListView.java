package cc.ewt.shop.insthub.BeeFramework.view;

import android.content.Context;
import android.util.AttributeSet;

import cc.ewt.shop.external.maxwin.view.XListView;

/**
 * The pull-to-refresh list that carries a whole page as its headers.
 */
public class MyListView extends XListView {

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
