/*
 * Keeps one process-wide list of dialogs that callers register and unregister, and dismisses the
 * showing ones when notifyDialogs is called. The instance is created lazily on first use.
 */
package com.evlador.browser.utils;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DialogObserverManage {
    private List<Dialog> dialogs = new ArrayList<Dialog>();
    private static DialogObserverManage sDialogObserverManage;
    private static final String DEBUG = "DialogObserverManage";
    private static final int ONE = 1;
    
    public static DialogObserverManage getInstance(){
        if (sDialogObserverManage == null) {
            sDialogObserverManage = new DialogObserverManage();
        }
        return sDialogObserverManage;
    }
    
    public void addDialog(Dialog dialog){
        dialogs.add(dialog);
        Log.i(DEBUG, "addDialog =" + dialogs.size());
    }
    
    public void removeDialog(Dialog dialog){
        // Removes only the first equal entry, so a dialog added twice stays registered once.
        dialogs.remove(dialog);
        Log.i(DEBUG, "removeDialog =" +dialogs.size());
    }
    
    public void notifyDialogs(){
        if (dialogs.size() >= ONE) {
            for (Iterator<Dialog> iterator = dialogs.iterator(); iterator.hasNext();) {
                Dialog dialog = iterator.next();
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                        // Removal goes through the iterator so the list can shrink mid-loop; null
                        // or hidden dialogs stay registered.
                        iterator.remove();
                    }
                }
            }
        }
    }

}
