/*
 * Drives three linked wheels that pick a province, a city within it and an area within that city,
 * all backed by an AddressModel. initData loads the province list, the cities of the first
 * province and the areas of its first city. initView then binds these lists to the wheels and
 * wires listeners; the cascade those listeners run depends on the lists initData filled. Changing
 * the province reloads the cities and then the areas, and changing the city reloads the areas,
 * each new list centred on its middle item.
 */
package cc.ewt.shop.insthub.shop.selectCity;

import android.content.Context;
import android.view.View;

import cc.ewt.shop.R;
import cc.ewt.shop.insthub.shop.model.AddressModel;

/**
 * 地址滚轮选择
 */
public class WheelMain {

    private View view;
    private boolean hasSelectTime = false;//是否有时间选择器
    /**
     * initView needs the view, which the context constructor leaves to setView. The context is the
     * one initView is given.
     */
    public WheelMain(View view, boolean hasSelectTime) {
        this.view = view;
        this.hasSelectTime = hasSelectTime;
        setView(view);
    }

    private WheelView wv_province;
    private WheelView wv_city;
    private WheelView wv_area;
    
    private Context mContext;
    public WheelMain(Context context) {
        this.mContext = context;
    }
    public View getView() {
        return view;
    }
    public void setView(View view) {
        this.view = view;
    }
   /**
    * Shared by the scroll listeners of all three wheels: a drag on any wheel holds off the
    * province and city cascades until that drag finishes.
    */
   private boolean scrolling = false;//滚动标志
   
   //地址相关代码
  private String[] mProvinceStringList = null;
  private String[] mCityStringList = null;
  private String[] mAreaStringList = null;
  private AddressModel mAddressModel ;
  
  /**
   * Only the first province and its first city are resolved here; a null or empty list stops the
   * chain and leaves the later lists null.
   */
  public void initData(AddressModel addressModel) {
    mAddressModel = addressModel;
    mProvinceStringList = mAddressModel.getProvinceList();
    if ((mProvinceStringList != null) && (mProvinceStringList.length > 0)) {
      String provinceName = mProvinceStringList[0];
      mCityStringList = mAddressModel.getCityList(provinceName);
      
      if ((mCityStringList != null) && (mCityStringList.length > 0)) {
        String cityName = mCityStringList[0];
        mAreaStringList = mAddressModel.getAreaList(cityName);
      }
    }
  }
  
  /**
   * 初始化滚轮选择数据
   * @param context
   */
    public void initView(Context context) {
        mContext = context;
        // Wheels are looked up in the view given to the constructor or setView, so that view must
        // be set and must hold the ids provice, city and erea.
        wv_province = (WheelView)view.findViewById(R.id.provice);
        wv_province.setVisibleItems(3);
        if ((mProvinceStringList != null) && (mProvinceStringList.length > 0)) {
          ArrayWheelAdapter<String> provinceAdapter = new ArrayWheelAdapter<String>(mContext, mProvinceStringList);
          wv_province.setViewAdapter(provinceAdapter);
          wv_province.setCurrentItem(2);
        }
        
        wv_city = ((WheelView)view.findViewById(R.id.city));
        wv_city.setVisibleItems(3);
        if ((mCityStringList != null) && (mCityStringList.length > 0)) {
          ArrayWheelAdapter<String> cityAdapter = new ArrayWheelAdapter<String>(mContext, mCityStringList);
          wv_city.setViewAdapter(cityAdapter);
          wv_city.setCurrentItem(1);
        }
        
        wv_area = ((WheelView)view.findViewById(R.id.erea));
        wv_area.setVisibleItems(3);
        if ((mAreaStringList != null) && (mAreaStringList.length > 0)) {
          ArrayWheelAdapter<String> areaAdapter = new ArrayWheelAdapter<String>(mContext, mAreaStringList);
          wv_area.setViewAdapter(areaAdapter);
          wv_area.setCurrentItem(1);
        }
        
        OnWheelChangedListener wheelListener_province = new OnWheelChangedListener()
        {
          public void onChanged(WheelView wheel, int oldValue, int newValue)
          {
            // Ignored during a drag, so the city list is rebuilt once from onScrollingFinished
            // rather than on each change reported mid-drag.
            if (!scrolling) {
              wv_province.setCurrentItem(newValue);
              updateCity(wv_city, newValue);
            }
          }
        };
        wv_province.addChangingListener(wheelListener_province);
        
        OnWheelScrollListener scrollListener = new OnWheelScrollListener()
        {
          public void onScrollingStarted(WheelView wheel)
          {
            scrolling = true;
          }
          
          public void onScrollingFinished(WheelView wheel) {
            scrolling = false;
            // When the drag ends, the province index is read back and the cascade through
            // updateCity and updateArea runs once.
            int currentProvinceIndex = wv_province.getCurrentItem();
            wv_province.setCurrentItem(currentProvinceIndex);
            updateCity(wv_city, currentProvinceIndex);
          }
        };
        wv_province.addScrollingListener(scrollListener);
        
        OnWheelChangedListener wheelListener_city = new OnWheelChangedListener()
        {
          public void onChanged(WheelView wheel, int oldValue, int newValue) {
            if (!scrolling) {
              updateArea(wv_area, newValue);
            }
          }
          
        };
        
        wv_city.addChangingListener(wheelListener_city);
        
        OnWheelScrollListener scrollListener_city = new OnWheelScrollListener()
        {
          public void onScrollingStarted(WheelView wheel) {
            scrolling = true;
          }
          
          public void onScrollingFinished(WheelView wheel)
          {
            scrolling = false;
            updateArea(wv_area, wv_city.getCurrentItem());
          }
          
        };
        wv_city.addScrollingListener(scrollListener_city);
        
        // The area wheel feeds no other wheel, so its listener only sets and clears the shared
        // flag, which still holds off the other cascades during an area drag.
        OnWheelScrollListener scrollListener_area = new OnWheelScrollListener()
        {
          public void onScrollingStarted(WheelView wheel) {
            scrolling = true;
          }
          
          
          public void onScrollingFinished(WheelView wheel)
          {
            scrolling = false;
          }
          
        };
        wv_area.addScrollingListener(scrollListener_area);
        
        // Runs after the listeners are attached, so if the wheel reports this change, the city and
        // area wheels follow the first province.
        wv_province.setCurrentItem(0);
        
      }
    
    /**
     * Does nothing when index is past the province list or the new city list is null or empty;
     * otherwise it centres the city wheel at length / 2 (5 cities give index 2, and 4 also give 2)
     * and reloads the areas for that city.
     */
    private void updateCity(WheelView cityView, int index)
    {
      if (index < mProvinceStringList.length) {
        mCityStringList = mAddressModel.getCityList(mProvinceStringList[index]);
        if ((mCityStringList != null) && (mCityStringList.length > 0))
        {
          ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(mContext, mCityStringList);
          cityView.setViewAdapter(adapter);
          cityView.setCurrentItem(mCityStringList.length / 2);
          updateArea(wv_area, cityView.getCurrentItem());
        }
      }
    }

    /**
     * Reads the city name from mCityStringList, so that list must be the one shown on the city
     * wheel; areas are centred the same way, with 3 areas giving index 1.
     */
    private void updateArea(WheelView areaView, int index)
    {
      if (index < mCityStringList.length) {
        mAreaStringList = mAddressModel.getAreaList(mCityStringList[index]);
        if ((mAreaStringList != null) && (mAreaStringList.length > 0))
        {
          ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(mContext, mAreaStringList);
          areaView.setViewAdapter(adapter);
          areaView.setCurrentItem(mAreaStringList.length / 2);
        }
      }
    }   

/**
 * Each getter indexes the list bound to its wheel, which updateCity and updateArea keep in step
 * with the adapter; before initData and initView have run, these getters fail on null.
 */
public String getSelectProvince(){
  return mProvinceStringList[wv_province.getCurrentItem()];
}

public String getSelectCity(){
  return mCityStringList[wv_city.getCurrentItem()];
}

public String getSelectArea(){
  return mAreaStringList[wv_area.getCurrentItem()];
}
}
