/*
 * Shows SPECIFICATION_VALUE labels in plain TextViews built in code rather than from a layout,
 * with BeeBaseAdapter's dataList as the data source.
 */
package cc.ewt.shop.insthub.shop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import cc.ewt.shop.insthub.BeeFramework.adapter.BeeBaseAdapter;
import cc.ewt.shop.insthub.shop.protocol.SPECIFICATION_VALUE;

import java.util.ArrayList;

public class SpecificationValueAdapter extends BeeBaseAdapter {
    private Context mContext;

    public SpecificationValueAdapter(Context c, ArrayList dataList) {
        super(c, dataList);
        this.mContext = c;
    }

    @Override
    protected BeeCellHolder createCellHolder(View cell) {
        // No holder is made; bindData works on the cell view directly and ignores its holder
        // argument.
        return null;
    }

    protected View bindData(int position, View convertView, ViewGroup parent, BeeCellHolder holder) {
        SPECIFICATION_VALUE content = (SPECIFICATION_VALUE) this.dataList.get(position);
        // The cast needs convertView to be a TextView like the one createCellView builds.
        TextView cellView = (TextView) convertView;
        cellView.setText(content.label);
        return cellView;
    }

    public View createCellView() {
        TextView itemTextView = new TextView(mContext);
        // Cells take the width of their text and the full height of their parent.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.WRAP_CONTENT,
                AbsListView.LayoutParams.FILL_PARENT);
        itemTextView.setLayoutParams(layoutParams);
        return itemTextView;
    }
}
