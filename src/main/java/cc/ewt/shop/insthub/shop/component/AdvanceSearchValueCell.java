package cc.ewt.shop.insthub.shop.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The row of specification values under a specification name in AdvanceSearchCell (the root of
 * advance_search_cell_value).
 */
public class AdvanceSearchValueCell extends LinearLayout {

	public AdvanceSearchValueCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
