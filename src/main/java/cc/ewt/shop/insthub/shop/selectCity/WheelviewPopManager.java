/*
 * Wraps a given view in a full-width, content-high, focusable PopupWindow and toggles it at the
 * bottom of the window with changeStatus.
 */
package cc.ewt.shop.insthub.shop.selectCity;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

/**
 * 处理 滚轮的弹出管理类
 */
public class WheelviewPopManager {

  private View mMenuView;  
  private PopupWindow mPopupWindow;
  
  public WheelviewPopManager(View menuView){
    this.mMenuView = menuView;
    initView();
  }
  
  private void initView(){
    mPopupWindow = new  PopupWindow(mMenuView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    
    //设置popwindow的属性
    mPopupWindow.setFocusable(true); // 设置PopupWindow可获得焦点
    // The transparent background, together with outside touch, lets a tap outside the popup
    // dismiss it.
    ColorDrawable dw = new ColorDrawable(0);
    mPopupWindow.setBackgroundDrawable(dw);
    mPopupWindow.setOutsideTouchable(true);
    
  }

  /**
   * 控制popwindow的显示与隐藏
   */
  public void changeStatus(){
    // Hides the popup when it is showing; otherwise shows it, passing the menu view itself as the
    // parent to showAtLocation.
    if (mPopupWindow.isShowing()&&mPopupWindow!=null) {
      mPopupWindow.dismiss();
    } else {
      mPopupWindow.showAtLocation(mMenuView, Gravity.BOTTOM, 0, 0);
    }
    return;
  }
}
