/*
 * Declares the generic insert, delete, update, select and clean operations a proxy offers for row
 * type T.
 */
package com.evlador.browser.data;

import android.database.Cursor;
import android.net.Uri;

import java.util.List;

public interface DBOperation<T> {
	
	Uri insert(T t);
	
	int delete(T t);
	
	int delete(String selection);
	
	int update(T t);
	
	List<T> selectAll();
	
	boolean clean(Uri uri);
	
	void closeCursor(Cursor cursor);

}
