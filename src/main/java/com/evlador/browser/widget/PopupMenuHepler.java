/*
 * Shows a factory-built popup menu at the last screen point recorded by the inherited
 * ScreenTouchHandler. Menus are therefore placed correctly only after touch events reach
 * onTouchEvent, for example through ScreenTouchLayout.setScreenTouchHandler. The current menu is
 * kept so that dismissPopupMenu can close it.
 */
package com.evlador.browser.widget;

import android.view.View;

import java.util.List;

public class PopupMenuHepler extends ScreenTouchHandler {

    private PopupMenu mPopupMenu;

    private View mTouchView;
    
    public PopupMenuHepler(View view) {
        mTouchView = view;
    }

    /**
     * 显示PopupMenu
     * 
     * @param menuType  menu的类型
     * @param listener  menu的处理函数
     * @param params    显示的参数
     */
    public void showPopupMenu(int menuType, PopupMenu.OnItemSelectedListener listener, List<Boolean> isMenuItemClickable,Object... params) {
        // Replaces the reference to any earlier menu without dismissing that menu.
        mPopupMenu = PopupMenuFactory.creatPopupMenu(mTouchView.getContext(), menuType , isMenuItemClickable);
        if (mPopupMenu != null) {
            mPopupMenu.setOnItemSelectedListener(listener);

            // These are screen coordinates from the last ACTION_DOWN, or (0,0) if none has been
            // seen.
            int[] location = {getTouchPoint().getX(), getTouchPoint().getY()};
            mPopupMenu.show(mTouchView, location, params);
        }
    }

    public void dismissPopupMenu() {
        if (mPopupMenu != null) {
            mPopupMenu.dismiss();
        }
    }
}
