package com.evlador.browser.downloadtrace;

import amigoui.app.AmigoAlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.evlador.browser.R;

public class TextInputDialogCreater {
    private static final String TAG = "FileManager_TextInputDialogCreater";
    private Context mContext;
    private LayoutInflater inflater;
    private View mView;
    private String mTitle;
    private String mMsg;
    private String mInputText;
    private EditText mFolderName;
    private Dialog dialog;
    private OnFinishListener listener;
    private boolean mReset = false;
    /**
     * The limit counts UTF-16 chars, not bytes, and LengthFilter enforces it.
     */
    private int FILENAME_MAX_LENGTH = 60;

    public TextInputDialogCreater(Context context, String title, String msg, String text, OnFinishListener listener) {
        mContext = context;
        mTitle = title;
        mMsg = msg;
        mInputText = text;
        this.listener = listener;

        inflater = LayoutInflater.from(mContext);
    }

    public Dialog getDialog() {
        // Each call inflates a new view and replaces mFolderName and dialog.
        mView = inflater.inflate(R.layout.textinput_dialog, null);
        mFolderName = (EditText) mView.findViewById(R.id.text);
        // The field is prefilled with the given free name and fully selected, so typing replaces it.
        mFolderName.setText(mInputText);
        Editable charSequence = mFolderName.getText();
        Selection.setSelection(charSequence, 0, charSequence.length());

        // Need to show the OK/Cancel dialog
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(mContext);
        builder.setTitle(mTitle);
        builder.setView(mView);
        builder.setPositiveButton(mContext.getString(R.string.download_path_dialog_create), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                mInputText = mFolderName.getText().toString();
                // The dialog is dismissed only when the listener reports success; otherwise it
                // stays open for correction.
                boolean isCreateSuccess = listener.onFinish(mInputText.trim());
                if (isCreateSuccess) {
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton(mContext.getString(android.R.string.cancel), null);

        dialog = builder.create();
        // The window resizes for the soft keyboard, so the field and buttons stay visible.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return dialog;
    }

    /**
     * Sets the callback to detect text changed for text input dialog
     */
    public void setTextChangedCallbackForInputDlg() {
        // Set the edit text view's filter
        setEditTextFilter(mFolderName);
        // Monitor the text changed to enable or disable the OK button
        mFolderName.addTextChangedListener(new TextWatcher() {

            // Relies on getDialog() having run, because mFolderName and dialog are only set there.
            public void onTextChanged(CharSequence charSequence, int arg1, int arg2, int arg3) {
                Log.d(TAG, "onTextChanged, charSequence: " + charSequence.toString());

                // mInputText holds the constructor text or the last submitted text. While it
                // contains a forbidden character, OK stays disabled whatever is typed now.
                if (!TextUtils.isEmpty(mInputText) && mInputText.matches(".*[/\\\\:*?\"<>|'].*")) {
                    Log.e(TAG, "mInputText: " + mInputText + ", has invalid character.");
                    ((AmigoAlertDialog) dialog).getButton(AmigoAlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    return;
                }

                // OK is enabled only for text that is non-empty, free of forbidden characters and
                // not all whitespace. This matches the trim applied before onFinish.
                if (charSequence.toString().length() > 0 && !charSequence.toString().matches(".*[/\\\\:*?\"<>|'].*")) {
                    if (charSequence.toString().trim().length() == 0) {
                        ((AmigoAlertDialog) dialog).getButton(AmigoAlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    } else {
                        ((AmigoAlertDialog) dialog).getButton(AmigoAlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    }
                } else {
                    if (charSequence.toString().matches(".*[/\\\\:*?\"<>|'].*")) {
                        // Has invalid character, give an alert prompt
                        Toast.makeText(mContext,mContext.getString(R.string.invalid_char_prompt),Toast.LENGTH_SHORT).show();
                    }
                    ((AmigoAlertDialog) dialog).getButton(AmigoAlertDialog.BUTTON_POSITIVE).setEnabled(false);
                }
            }

            public void beforeTextChanged(CharSequence charSequence, int arg1, int arg2, int arg3) {
                // nothing to do
            }

            public void afterTextChanged(Editable editable) {
                // nothing to do
            }
        });
    }

    /**
     * Sets the edit text view's filter to limit the input length
     *
     * @param editText The edit text view for filter
     */
    private void setEditTextFilter(EditText editText) {
        InputFilter[] lengthFilter = {new LengthFilter(FILENAME_MAX_LENGTH)};
        editText.setFilters(lengthFilter);
    }

    /**
     * Class define to set the filer for edit views
     *
     */
    private class LengthFilter implements InputFilter {
        /**
         * The maximum length for the edit field
         */
        private int mMax;

        /**
         * Contructor to create a new filter
         *
         * @param max The maximum length to limit
         */
        public LengthFilter(int max) {
            mMax = max;

        } /* LengthFilter (constructor) */

        /**
         * Sets the edit view change filer for the text changed event
         *
         * @param source The text will be changed into the edit view
         * @param start The start point
         * @param end The end point
         * @param dest The destination of the text
         * @param dstart The start point of the text will be changed
         * @param dend The end point of the text will be changed
         */
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // This is the room left once dest[dstart, dend) is replaced. With a limit of 60, dest
            // length 58 and 2 chars replaced, the room is 60 - 56 = 4.
            int max = mMax - (dest.length() - (dend - dstart));
            // The field is already full, so every inserted char is refused and the user is told
            // why.
            if (max <= 0) {
                Toast.makeText(mContext, mContext.getString(R.string.filename_maximum_prompt), Toast.LENGTH_SHORT).show();
                return "";
            }

            if (max >= end - start) {
                // Returning null accepts the source unchanged; returning "" rejects it.
                return null; // keep original
            } else {
                end = start + max;
                // Cutting here would keep a high surrogate without its low half and split one
                // character. That char is dropped too, and if nothing is left the input is
                // rejected.
                if (Character.isHighSurrogate(source.charAt(end - 1))) {
                    --end;
                    if (end == start) {
                        Toast.makeText(mContext, mContext.getString(R.string.filename_maximum_prompt), Toast.LENGTH_SHORT).show();
                        return "";
                    }
                }
                Toast.makeText(mContext, mContext.getString(R.string.filename_maximum_prompt), Toast.LENGTH_SHORT).show();
                return source.subSequence(start, end);
            }
        } /* filter() */
    } /* TextInputDialogCreater.LengthFilter */

    /**
     * Receives the trimmed name. Return true to close the dialog, false to keep it open.
     */
    public interface OnFinishListener {
        public boolean onFinish(String name);
    }
}
