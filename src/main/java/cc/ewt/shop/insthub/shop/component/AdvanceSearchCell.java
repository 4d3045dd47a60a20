/*
 * Renders one specification filter: a title with its name marked single-choice or multi-choice,
 * and beneath it rows of value cells inflated from a layout. bindData calls init first, which
 * looks up the child views once and clears old value rows on rebinding, so a reused cell does not
 * keep rows from a previous specification.
 */
package cc.ewt.shop.insthub.shop.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.ewt.shop.R;
import cc.ewt.shop.insthub.shop.protocol.SPECIFICATION;

public class AdvanceSearchCell extends LinearLayout {
	private Context mContext;
	private LinearLayout specValueLayout;
	private TextView specNameTextView;
	public AdvanceSearchCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	void init() {
		if (specNameTextView == null) {
			specNameTextView = (TextView) findViewById(R.id.specification_name);
		}
		if (specValueLayout == null) {
			specValueLayout = (LinearLayout) findViewById(R.id.specification_value);
		} else {
			specValueLayout.removeAllViews();
		}
	}
	
	
	public void bindData(SPECIFICATION spec){
		init();
		// Only attr_type "1" gets the single-choice label; every other value gets the multi-choice
		// one, and a null attr_type throws.
		if(spec.attr_type.compareTo("1")==0){
			specNameTextView.setText(spec.name+"(单选)");	
		}else{
			specNameTextView.setText(spec.name+"(复选)");
		}
		
		// one value cell per pair of specification values
		for (int i = 0; i < spec.value.size(); i += 2 ) {
			AdvanceSearchValueCell specValueCell = (AdvanceSearchValueCell) LayoutInflater.from(mContext)
					.inflate(R.layout.advance_search_cell_value, null);
			// With 5 values, i takes 0, 2 and 4 and the rows hold sublists [0,2), [2,4) and [4,5),
			// so only the last row can hold one value.
			int left = spec.value.size() - i;
			int num = left >= 2 ? 2 : left;
			specValueCell.bindData(spec.value.subList(i, i + num));
			specValueLayout.addView(specValueCell);
		}
		
	}

}
