/*
 * Builds popup menus from string-array resources. creatPopupMenu maps a menu type constant to an
 * array, and createByStringsId wraps the items from getMenuItems in a new PopupMenu. Each item's
 * id is looked up in the static sIdMap. init fills that map and must run before menus are built;
 * otherwise setItemId finds no entries and items keep whatever id MenuItem gives them. Types that
 * have no case, such as MENU_PHONE_TYPE or MENU_GEO_TYPE, yield null.
 */
package com.evlador.browser.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.Log;

import com.evlador.browser.R;
import com.evlador.browser.model.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PopupMenuFactory {

    public static final int MENU_BOOKMARK = 1;
    public static final int MENU_HISTORY = 2;
    public static final int MENU_UNKNOWN_TYPE = 3;
    public static final int MENU_PHONE_TYPE = 4;
    public static final int MENU_EMAIL_TYPE = 5;
    public static final int MENU_IMAGE_TYPE = 6;
    public static final int MENU_SRC_IMAGE_ANCHOR_TYPE = 7;
    public static final int MENU_SRC_ANCHOR_TYPE = 8;
    public static final int MENU_GEO_TYPE = 9;
    public static final int MENU_EDIT_TEXT_TYPE = 10;
	public static final int MENU_TEXT_TYPE = 11;
    public static final int MENU_WEBCARD_TYPE = 12;
	
    private static final String TAG = "PopupMenuFactory";

    /**
     * Keys are the string resource ids of item labels; values are the item ids handed to menu
     * items. The map is shared by all menus, and each init call puts the same pairs again, so
     * calling init more than once changes nothing.
     */
    public static final Map<Integer, Integer> sIdMap = new HashMap<Integer, Integer>();

    /**
     * The context argument is not used; only the static map is filled.
     */
    public static void init(Context context) {
        sIdMap.put(R.string.popoup_menu_delete_bookmark, 7);
        sIdMap.put(R.string.popoup_menu_delete_history, 4);
        sIdMap.put(R.string.popoup_menu_edit_bookmark, 6);
        sIdMap.put(R.string.popoup_menu_openurl, 1);
        sIdMap.put(R.string.popoup_menu_openurl_background, 2);
        sIdMap.put(R.string.popoup_menu_send_navigation, 3);
        sIdMap.put(R.string.popoup_menu_copy, 8);
        sIdMap.put(R.string.popoup_menu_phone, 9);
        sIdMap.put(R.string.popoup_menu_email, 10);
        sIdMap.put(R.string.popoup_menu_copy_link, 11);
        sIdMap.put(R.string.popoup_menu_save_image, 13);
        sIdMap.put(R.string.webcard_top, 14);
        sIdMap.put(R.string.webcard_refresh, 15);
        sIdMap.put(R.string.webcard_close, 16);
    }

    /**
     * isMenuItemClickable is passed through unchanged. Null makes every item clickable; otherwise
     * the list is read by position.
     */
    public static PopupMenu creatPopupMenu(Context context, int type, List<Boolean> isMenuItemClickable) {
        // Stays null for unlisted types, so callers must check the result before use, as
        // PopupMenuHepler does.
        PopupMenu result = null;
        switch (type) {
            case MENU_BOOKMARK:
                result = createByStringsId(context, R.array.bookmark_popup_menu, isMenuItemClickable);
                break;
            case MENU_HISTORY:
                result = createByStringsId(context, R.array.history_popup_menu, isMenuItemClickable);
                break;
			case MENU_TEXT_TYPE:
                result = createByStringsId(context, R.array.text_popup_menu, isMenuItemClickable);
				break;
			case MENU_SRC_ANCHOR_TYPE:
                result = createByStringsId(context, R.array.text_link_popup_menu, isMenuItemClickable);
				break;
			case MENU_IMAGE_TYPE:
                result = createByStringsId(context, R.array.image_popup_menu, isMenuItemClickable);
				break;
			case MENU_SRC_IMAGE_ANCHOR_TYPE:
				result = createByStringsId(context, R.array.image_link_popup_menu, isMenuItemClickable);
				break;
            case MENU_WEBCARD_TYPE:
                result = createByStringsId(context, R.array.webcard_more_operation_menu, isMenuItemClickable);
			default:
                Log.d(TAG, "creatPopupMenu default case ");
		}

        return result;
    }

    /**
     * 根据输入的资源id的数组创建相关联的Items
     */
    private static PopupMenu createByStringsId(Context context, int arrayId, List<Boolean> isMenuItemClickable) {
        Resources resource = context.getResources();
        PopupMenu menu = new PopupMenu(context);
        menu.setmItems(getMenuItems(resource, arrayId, isMenuItemClickable));
        return menu;
    }

    private static List<MenuItem> getMenuItems(Resources resource, int arrayId, List<Boolean> isMenuItemClickable) {
        TypedArray ar = resource.obtainTypedArray(arrayId);
        int len = ar.length();
        List<MenuItem> items = new ArrayList<MenuItem>(len);
        for (int i = 0; i < len; i++) {
            // Array entries that are not resource references give 0, which matches no key in
            // sIdMap.
            int id = ar.getResourceId(i, 0);
            // The item keeps both its array position i and its label resource id.
            MenuItem item = new MenuItem(i, id);
            if (isMenuItemClickable == null) {
                item.setClickable(true);
            } else {
                // The list needs at least one flag per array entry. A shorter list makes get throw
                // IndexOutOfBoundsException, and extra flags are ignored.
                item.setClickable(isMenuItemClickable.get(i));
            }
            setItemId(item);
            items.add(item);
        }
        // Recycling returns the TypedArray to the framework pool, so it must not be read after
        // this line.
        ar.recycle();

        return items;
    }

    /**
     * Items whose label id is not in sIdMap are left untouched.
     */
    private static void setItemId(MenuItem item) {
        int resId = item.getResId();
        if (sIdMap.containsKey(resId)) {
            item.setItemId(sIdMap.get(resId));
		}
    }
}
