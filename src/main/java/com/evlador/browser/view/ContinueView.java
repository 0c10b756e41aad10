package com.evlador.browser.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.evlador.browser.R;

/**
 * Body of the data-use (flow) dialog: the notice and a "don't remind me" box, unchecked.
 */
public class ContinueView extends BaseDialogView {

    public ContinueView(Context context) {
        super(context);
        setDialogTextMsg(R.string.dialog_flow_info);
        setCheckBoxDescription(R.string.dialog_no_clue);
        setPromptChecked(false);
    }

    @Override
    public View getViewFromLayout(LayoutInflater inflater) {
        return inflater.inflate(R.layout.base_prompt_dialog_layout, null);
    }
}
