package cc.ewt.shop.insthub.shop.selectCity;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface
 */
public interface WheelViewAdapter {

    /**
     * Returns view for wheel item by index
     * @param index the item index
     * @param convertView the old view for reuse
     * @param parent the parent container
     * @return new view for wheel item or null
     */
    public View getItem(int index, View convertView, ViewGroup parent);
    
    /**
     * Gets items count
     * @return the count of wheel items
     */
    public int getItemsCount();

    /**
     *  Returns view for empty item
     *  @param convertView the old view for reuse
     *  @param parent the parent container
     *  @return empty view
     */
    public View getEmptyItem(View convertView, ViewGroup parent,int index);
    
    /**
     * Registers an observer that receives notifications when the data set
     * behind this adapter changes.
     * 
     * @param observer the object that gets notified when the data set changes.
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregisters an observer that receives notifications when the data set
     * behind this adapter changes
     * 
     * @param observer the object to unregister.
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
    
    /**
     * Sets the current item index
     */
    public void setCurrentIndex(int index);
}
