package cc.ewt.shop.insthub.shop.selectCity;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter over an array: one line of text per item, the current item darker than the rest.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

    private static final int TEXT_COLOR_CURRENT = 0xFF333333;
    private static final int TEXT_COLOR = 0xFF999999;
    private static final int TEXT_SIZE = 16;

    private Context context;
    private T[] items;
    private int currentIndex = 0;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= items.length) {
            return null;
        }
        TextView view = getTextView(convertView);
        view.setText(String.valueOf(items[index]));
        view.setTextColor(index == currentIndex ? TEXT_COLOR_CURRENT : TEXT_COLOR);
        return view;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent, int index) {
        TextView view = getTextView(convertView);
        view.setText("");
        return view;
    }

    /**
     * The array never changes, so there is nothing to tell an observer.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    private TextView getTextView(View convertView) {
        if (convertView instanceof TextView) {
            return (TextView) convertView;
        }
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
        return view;
    }
}
