/*
 * An ExpandableListView with only the two usual constructors, so it can be built in code or from
 * layout XML.
 */
package cc.ewt.shop.insthub.BeeFramework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class MyExpandableListView extends ExpandableListView {

	public MyExpandableListView(Context context) {
		super(context);
	}

	public MyExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
