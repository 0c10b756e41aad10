/*
 * Confirmation dialog for deleting a download, built on BaseDialogView. It inflates the shared
 * prompt layout, labels the checkbox with the delete-file text and starts it unchecked, then picks
 * the message from whether the download finished.
 */
package com.evlador.browser.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.evlador.browser.R;

public class DownloadDeleteDialogView extends BaseDialogView {
	private boolean defaultChecked = false;
	public DownloadDeleteDialogView(Context context) {
		super(context);
		initCheckBoxDescription();
		setPromptChecked(defaultChecked);
	}
	
	private void initCheckBoxDescription(){
		setCheckBoxDescription(R.string.dialog_delete_file);
	};
	
	@Override
	public View getViewFromLayout(LayoutInflater inflater) {
		return inflater.inflate(R.layout.base_prompt_dialog_layout,null);
	}
	
	public void setDownloadTextMsg(boolean isDownloadSuccessful){
	    int msgId = R.string.dialog_delete_task_info;
	    // A finished download gets the record-deletion message; any other state keeps the
	    // task-deletion message.
	    if(isDownloadSuccessful){
	        msgId = R.string.dialog_delete_record_info;
	    }
	    super.setDialogTextMsg(msgId);
	}

}
