/*
 * A prompt dialog view on BaseDialogView, showing a message and a checkbox about clearing records
 * on quit. The checkbox starts unchecked.
 */
package com.evlador.browser.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.evlador.browser.R;

public class QuitClearRecodeView extends BaseDialogView{

    private boolean defaultChecked = false;
    
    public QuitClearRecodeView(Context context) {
        super(context);
        initText();
        setPromptChecked(defaultChecked);
    }
    
    private void initText(){
        setDialogTextMsg(R.string.quit_clear_record_msg);
        setCheckBoxDescription(R.string.quit_clear_record_checkbox_description);
    }

    @Override
    public View getViewFromLayout(LayoutInflater inflater) {
        return inflater.inflate(R.layout.base_prompt_dialog_layout, null);
    }
}
