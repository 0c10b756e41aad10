/*
 * Callbacks a file list host supplies: context and view lookup, access to and sorting of the shown
 * items, refreshing a path, starting activities and running work on the UI thread.
 */
package com.evlador.browser.downloadtrace;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public interface IFileInteractionListener {
    
    public Context getContext();
    
    public View getViewById(int id);
    
    public void onDataChanged();
    
    public FileInfo getItem(int pos);
    
    public void sortCurrentList(FileSortHelper sort);
    
    public void addSingleFile(FileInfo file);
    
    public boolean onRefreshFileList(String path,FileSortHelper sort);

    public void startActivity(Intent intent);
    
    public void runOnActivityUiThread(Runnable r);

}
