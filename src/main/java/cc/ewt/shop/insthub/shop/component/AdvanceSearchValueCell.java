package cc.ewt.shop.insthub.shop.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.ewt.shop.insthub.shop.protocol.SPECIFICATION_VALUE;

import java.util.List;

/**
 * The row of specification values under a specification name in AdvanceSearchCell (the root of
 * advance_search_cell_value).
 */
public class AdvanceSearchValueCell extends LinearLayout {

	public AdvanceSearchValueCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows each given value's label, side by side in equal parts of the row. */
	public void bindData(List<SPECIFICATION_VALUE> values) {
		for (SPECIFICATION_VALUE value : values) {
			TextView label = new TextView(getContext());
			label.setText(value.label);
			addView(label, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}
}
