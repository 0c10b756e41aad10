/*
 * Stores and reads browser card entries through the card list content URI, converting between
 * CardBean objects and ContentValues or Cursor rows. Writes are keyed on the item id column rather
 * than the row id: insertByCardId first tries an update by item id and inserts only when nothing
 * was updated, and refresh sends insert-tagged beans down that path. Reads go through selectCard,
 * which turns every cursor row into a bean with createBean and then closes the cursor. getInstance
 * hands out one shared instance, which keeps the ContentResolver taken from the first context it
 * was built with.
 */
package com.evlador.browser.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.evlador.browser.data.model.CardBean;
import com.evlador.browser.utils.GNBitmapHelper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CardListDBProxy extends DBBaseProxy<CardBean>{
	
	/**
	 * Created lazily by getInstance; later calls reuse it even when they pass a different context.
	 */
	private static CardListDBProxy sInstance = null;
	
	public CardListDBProxy(Context context) {
		super(context);
	}
	
	public static CardListDBProxy getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new CardListDBProxy(context);
		}
		return sInstance;
	}

	@Override
	public ContentValues getValues(CardBean bean) {
		ContentValues values = null;
		if (bean != null) {
			int id = bean.getId();
			String name = bean.getName();
			String url = bean.getUrl();
			int deletable = bean.isDeletable() ? 1 : 0;
			int type = bean.getType();
			int show = bean.isShow() ? 1 : 0;
			int operation = bean.getOperation();
			int sort = bean.getSort();
			String info = bean.getInfo();
			String iconUrl = bean.getIconUrl();
			byte[] icon = getIcon(bean);
			
			values = new ContentValues();
			if (id >= 0) {
				values.put(DBConstants.COLUMN_ITEM_ID, id);
			}
			if (!TextUtils.isEmpty(name)) {
				values.put(DBConstants.COLUMN_NAME, name);
			}
			if (!TextUtils.isEmpty(url)) {
				values.put(DBConstants.COLUMN_URL, url);
			}
			if (!TextUtils.isEmpty(info)) {
				values.put(DBConstants.COLUMN_INFO, info);
			}
			if (!TextUtils.isEmpty(iconUrl)) {
				values.put(DBConstants.COLUMN_ICON_URL, iconUrl);
			}
			if (icon != null && icon.length > 0) {
				values.put(DBConstants.COLUMN_ICON, icon);
			} else {
				values.put(DBConstants.COLUMN_ICON, "");
			}
			values.put(DBConstants.COLUMN_DELETEABLE, deletable);//int
			values.put(DBConstants.COLUMN_TYPE, type);//int
			values.put(DBConstants.COLUMN_SHOW, show);//boolean
			values.put(DBConstants.COLUMN_OPERATION, operation);//int
			values.put(DBConstants.COLUMN_SORT, sort);//int
		}
		return values;
	}

	/**
	 * Encodes the bean's bitmap as PNG bytes at quality 100; returns null when the bean has no
	 * bitmap.
	 */
	private byte[] getIcon(CardBean bean) {
		byte[] icon = null;
		Bitmap bmp = bean.getIcon();
		if (bmp != null) {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
			icon = os.toByteArray();
		}
		return icon;
	}

	@Override
	public List<CardBean> selectAll() {
		// A null filter makes getFilter return a null selection, so the query has no WHERE clause
		// and returns every row.
		return selectByFilter(null);
	}

	@Override
	public List<CardBean> selectByFilter(String filter) {
		String selection = getFilter(filter);
		return selectCard(selection);
	}

	private List<CardBean> selectCard(String selection) {
		// No projection and no sort order are given, so all columns come back in the provider's
		// default order; a null cursor yields an empty list.
		Cursor cursor = mContentResolver.query(DBConstants.URI_CARDLIST, null, selection, null, null);

		List<CardBean> cardBeanList = new ArrayList<CardBean>();
		if(cursor != null){
			while(cursor.moveToNext()){
				CardBean bean = createBean(cursor);
				cardBeanList.add(bean);
			}
			closeCursor(cursor);
		}
		return cardBeanList;
	}

	public List<CardBean> selectByCardTypeFilter(int cardType) {
		String selection=getCardTypeFilter(cardType);
		return selectCard(selection);
	}

	/**
	 * A negative card type gives a null selection, which selects every card; for example, type 3
	 * gives the selection type='3'.
	 */
	private String getCardTypeFilter(int cardType) {
		String selection=null;
		if(cardType>=0){
			StringBuffer sb=new StringBuffer();
			sb.append(DBConstants.COLUMN_TYPE);
			sb.append("='");
			sb.append(cardType);
			sb.append("'");
			selection=sb.toString();
		}
		return selection;
	}

	@Override
	public CardBean createBean(Cursor cursor) {
		CardBean cardBean = new CardBean();
		
		int cardBeanIdIndex = cursor.getColumnIndex(DBConstants.COLUMN_ITEM_ID);
        if (hasColumn(cardBeanIdIndex)) {
        	int cardBeanId = cursor.getInt(cardBeanIdIndex);
        	cardBean.setId(cardBeanId);
        }
        
        int nameIndex = cursor.getColumnIndex(DBConstants.COLUMN_NAME);
        if (hasColumn(nameIndex)) {
        	String name = cursor.getString(nameIndex);
        	cardBean.setName(name);
        }
        
        int urlIndex = cursor.getColumnIndex(DBConstants.COLUMN_URL);
        if (hasColumn(urlIndex)) {
        	String url = cursor.getString(urlIndex);
        	cardBean.setUrl(url);
        }
        
        int deletableIndex = cursor.getColumnIndex(DBConstants.COLUMN_DELETEABLE);
        if (hasColumn(deletableIndex)) {
        	int deleteable = cursor.getInt(deletableIndex);
        	cardBean.setDeletable(deleteable != 0);
        }
        
        int typeIndex = cursor.getColumnIndex(DBConstants.COLUMN_TYPE);
        if (hasColumn(typeIndex)) {
        	int type = cursor.getInt(typeIndex); 
        	cardBean.setType(type);
        }
        
        int showIndex = cursor.getColumnIndex(DBConstants.COLUMN_SHOW);
        if (hasColumn(showIndex)) {
        	int show = cursor.getInt(showIndex);
        	cardBean.setShow(show != 0);
        }
        
        int operationIndex = cursor.getColumnIndex(DBConstants.COLUMN_OPERATION);
        if (hasColumn(operationIndex)) {
        	int operation = cursor.getInt(operationIndex); 
        	cardBean.setOperation(operation);
        }
        
    	int sortIndex = cursor.getColumnIndex(DBConstants.COLUMN_SORT);
        if (hasColumn(sortIndex)) {
        	int sort = cursor.getInt(sortIndex); 
        	cardBean.setSort(sort);
        }
        
        int infoIndex = cursor.getColumnIndex(DBConstants.COLUMN_INFO);
        if (hasColumn(infoIndex)) {
        	String info = cursor.getString(infoIndex);
        	cardBean.setInfo(info);
        }
        
        int iconUrlIndex = cursor.getColumnIndex(DBConstants.COLUMN_ICON_URL);
        if (hasColumn(iconUrlIndex)) {
        	String iconUrl = cursor.getString(iconUrlIndex);
        	cardBean.setIconUrl(iconUrl);
        }
        
        int iconIndex = cursor.getColumnIndex(DBConstants.COLUMN_ICON);
        // Only non-null blob bytes are decoded back into a bitmap through GNBitmapHelper.
        if (iconIndex != -1) {
        	byte[] iconByte = cursor.getBlob(iconIndex);
        	if (iconByte != null) {
	        	Bitmap icon = GNBitmapHelper.getInstance().decodeOnlineAppBitmap(iconByte);
	        	cardBean.setIcon(icon);
        	}
        }
        
		return cardBean;
	}

	public boolean clean() {
		return clean(DBConstants.URI_CARDLIST);
	}

	@Override
	protected void refresh(CardBean bean) {
		int operation = getOperation(bean);
		if (operation == OPERATION_TYPE_INSERT) {
			insertByCardId(bean);
		} else if (operation == OPERATION_TYPE_DELETE) {
			delete(bean);
		}
	}
    
    /**
     * Writes only the show flag, plus the item id when it is non-negative, and returns the count
     * from updateByCardId.
     */
    public int updateCardShowState(int cardId, boolean show){
    	ContentValues values = getCardShowValues(cardId, show);
    	int res=updateByCardId(values,cardId);
    	return res;
    }
    
    private ContentValues getCardShowValues(int cardId, boolean show) {
    	int showInt = show ? 1 : 0;
    	ContentValues values = new ContentValues();
		if (cardId >= 0) {
			values.put(DBConstants.COLUMN_ITEM_ID, cardId);
		}
		values.put(DBConstants.COLUMN_SHOW, showInt);
		return values;
	}

	@Override
	public int update(CardBean bean) {
		ContentValues values = getValues(bean);
		// The short-circuit keeps bean.getId from being called when getValues returned null for a
		// null bean.
		return values==null ? 0 : updateByCardId(values,bean.getId());
	}
	
	/**
	 * Returns the new row's URI only when an insert happened, and null when an existing row was
	 * updated.
	 */
	public Uri insertByCardId(CardBean card) {
		ContentValues values = getValues(card);
		Uri res = null;
		if (values != null){
			int res2= updateByCardId(values, card.getId());
			//不存在zi数据则插入
			if(res2<=0){
				// Example: with id 7 and a matching row the update count is 1 and nothing is
				// inserted; with id 7 and no matching row the count is 0, and with id 0
				// updateByCardId returns 0 itself, so both of those cases insert.
				res= mContentResolver.insert(DBConstants.URI_CARDLIST, values);
			}
		}
		
		return res;
	}

	// Returns the update count, or the id itself when it is not positive
	public int updateByCardId(ContentValues values, int id) {
		int res = id;
		// Ids of zero or below never reach the provider, and insertByCardId reads the returned
		// value as "no row updated".
		if (id > 0){
			String selection = getItemIdSelection(id);
			res = mContentResolver.update(DBConstants.URI_CARDLIST, values, selection, null);
		}
		return res;
	}

	@Override
	public int delete(CardBean bean) {
		int res = 0;
		if(bean==null){
			return 0;
		}
        int id = bean.getId();
        // Matches on the item id column, so every row sharing that item id is removed; returns the
        // provider's delete count.
        String selection = getItemIdSelection(id);
		res= mContentResolver.delete(DBConstants.URI_CARDLIST, selection, null);
		return res;
	}
	
	@Override
	public int getOperation(CardBean bean) {
		// refresh acts only when this equals OPERATION_TYPE_INSERT (0) or OPERATION_TYPE_DELETE
		// (1); any other value is ignored.
		return bean.getOperation();
	}
	
}
