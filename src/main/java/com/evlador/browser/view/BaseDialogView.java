/*
 * Inflates the subclass's view once in the constructor, then finds the message TextView and the
 * CheckBox in it. The setters change their texts and checked state, and isChecked reads the user's
 * choice back.
 */
package com.evlador.browser.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evlador.browser.R;

/**
 * Body of a prompt dialog: a message and a checkbox. Subclasses give the layout, which must hold
 * R.id.delete_info_text and R.id.delete_file_check_box.
 */
public abstract class BaseDialogView {

    private View mView;

    private TextView mTextMsg;

    private CheckBox mCheckBox;

    public BaseDialogView(Context context) {
        // This is a call to the subclass from the base constructor, made before the subclass's own
        // fields are set. So getViewFromLayout may use only the inflater it is given.
        mView = getViewFromLayout(LayoutInflater.from(context));
        mTextMsg = (TextView) mView.findViewById(R.id.delete_info_text);
        mCheckBox = (CheckBox) mView.findViewById(R.id.delete_file_check_box);
    }

    public abstract View getViewFromLayout(LayoutInflater inflater);

    public View getView() {
        return mView;
    }

    public void setDialogTextMsg(int resId) {
        mTextMsg.setText(resId);
    }

    public void setCheckBoxDescription(int resId) {
        mCheckBox.setText(resId);
    }

    public void setPromptChecked(boolean checked) {
        mCheckBox.setChecked(checked);
    }

    public boolean isChecked() {
        return mCheckBox.isChecked();
    }
}
