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

    private WheelView wv_provice;
    private WheelView wv_city;
    private WheelView wv_erea;
    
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
    * This flag is shared by all three wheels. While any wheel scrolls, change events are ignored.
    * The matching onScrollingFinished rebuilds the dependent wheel once, so it is not rebuilt at
    * every step.
    */
   private boolean scrolling = false;//滚动标志
   
   //地址相关代码
  private String[] mProviceStringList = null;
  private String[] mCityStringList = null;
  private String[] mEreaStringList = null;
  private AddressModel mAddressModel ;
  
  /**
   * Call before initView. Loads the provinces, then the cities of the first province and the areas
   * of that province's first city. A null or empty level leaves the deeper lists unset.
   */
  public void initData(AddressModel addressModel) {
    mAddressModel = addressModel;
    mProviceStringList = mAddressModel.getProviceList();
    if ((mProviceStringList != null) && (mProviceStringList.length > 0)) {
      String proviceId = mProviceStringList[0];
      mCityStringList = mAddressModel.getCityList(proviceId);
      
      if ((mCityStringList != null) && (mCityStringList.length > 0)) {
        String cityId = mCityStringList[0];
        mEreaStringList = mAddressModel.getEreaList(cityId);
      }
    }
  }
  
  /**
   * 初始化滚轮选择数据
   * @param context
   */
    public void initView(Context context) {
        mContext = context;
        wv_provice = (WheelView)view.findViewById(R.id.provice);
        wv_provice.setVisibleItems(3);
        if ((mProviceStringList != null) && (mProviceStringList.length > 0)) {
          ArrayWheelAdapter<String> proviceAdapter = new ArrayWheelAdapter<String>(mContext, mProviceStringList);
          wv_provice.setViewAdapter(proviceAdapter);
          wv_provice.setCurrentItem(2);
        }
        
        wv_city = ((WheelView)view.findViewById(R.id.city));
        wv_city.setVisibleItems(3);
        if ((mCityStringList != null) && (mCityStringList.length > 0)) {
          ArrayWheelAdapter<String> cityAdapter = new ArrayWheelAdapter<String>(mContext, mCityStringList);
          wv_city.setViewAdapter(cityAdapter);
          wv_city.setCurrentItem(1);
        }
        
        wv_erea = ((WheelView)view.findViewById(R.id.erea));
        wv_erea.setVisibleItems(3);
        if ((mEreaStringList != null) && (mEreaStringList.length > 0)) {
          ArrayWheelAdapter<String> ereaAdapter = new ArrayWheelAdapter<String>(mContext, mEreaStringList);
          wv_erea.setViewAdapter(ereaAdapter);
          wv_erea.setCurrentItem(1);
        }
        
        OnWheelChangedListener wheelListener_provice = new OnWheelChangedListener()
        {
          public void onChanged(WheelView wheel, int oldValue, int newValue)
          {
            if (!scrolling) {
              wv_provice.setCurrentItem(newValue);
              updateCity(wv_city, newValue);
            }
          }
        };
        wv_provice.addChangingListener(wheelListener_provice);
        
        OnWheelScrollListener scrollListener = new OnWheelScrollListener()
        {
          public void onScrollingStarted(WheelView wheel)
          {
            scrolling = true;
          }
          
          public void onScrollingFinished(WheelView wheel) {
            scrolling = false;
            // Once scrolling stops, the city list is rebuilt from the province where the wheel
            // came to rest.
            int curentProviceIndex = wv_provice.getCurrentItem();
            wv_provice.setCurrentItem(curentProviceIndex);
            updateCity(wv_city, curentProviceIndex);
          }
        };
        wv_provice.addScrollingListener(scrollListener);
        
        OnWheelChangedListener wheelListener_city = new OnWheelChangedListener()
        {
          public void onChanged(WheelView wheel, int oldValue, int newValue) {
            if (!scrolling) {
              updateErea(wv_erea, newValue);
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
            updateErea(wv_erea, wv_city.getCurrentItem());
          }
          
        };
        wv_city.addScrollingListener(scrollListener_city);
        
        // The area wheel has no dependent wheel. This listener only keeps the shared flag, so
        // change events are suppressed while an area is being scrolled.
        OnWheelScrollListener scrollListener_erea = new OnWheelScrollListener()
        {
          public void onScrollingStarted(WheelView wheel) {
            scrolling = true;
          }
          
          
          public void onScrollingFinished(WheelView wheel)
          {
            scrolling = false;
          }
          
        };
        wv_erea.addScrollingListener(scrollListener_erea);
        
        // This runs after the listeners are attached. If it changes the item, the province
        // listener reloads the cities for the first province.
        wv_provice.setCurrentItem(0);
        
      }
    
    /**
     * Indexes past the province list are ignored. The new selection is the middle entry: 5 cities
     * select index 2, and 4 cities also select index 2.
     */
    private void updateCity(WheelView cityView, int index)
    {
      if (index < mProviceStringList.length) {
        mCityStringList = mAddressModel.getCityList(mProviceStringList[index]);
        if ((mCityStringList != null) && (mCityStringList.length > 0))
        {
          ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(mContext, mCityStringList);
          cityView.setViewAdapter(adapter);
          cityView.setCurrentItem(mCityStringList.length / 2);
          updateErea(wv_erea, cityView.getCurrentItem());
        }
      }
    }

    /**
     * Same as updateCity, one level down. The area list is looked up by the name at index in the
     * current city list.
     */
    private void updateErea(WheelView ereaView, int index)
    {
      if (index < mCityStringList.length) {
        mEreaStringList = mAddressModel.getEreaList(mCityStringList[index]);
        if ((mEreaStringList != null) && (mEreaStringList.length > 0))
        {
          ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(mContext, mEreaStringList);
          ereaView.setViewAdapter(adapter);
          ereaView.setCurrentItem(mEreaStringList.length / 2);
        }
      }
    }   

/**
 * These getters index the stored arrays with the wheel's current item. They are only valid after
 * initView, and while the arrays match the adapters the wheels show.
 */
public String getSelectProvice(){
  return mProviceStringList[wv_provice.getCurrentItem()];
}

public String getSelectCity(){
  return mCityStringList[wv_city.getCurrentItem()];
}

public String getSelectErea(){
  return mEreaStringList[wv_erea.getCurrentItem()];
}
}
