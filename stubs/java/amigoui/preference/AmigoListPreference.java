// Stand-in for the Amigo UI framework's amigoui.preference.AmigoListPreference: a row that opens a single-choice
// dialog over android:entries / android:entryValues and stores the chosen value under its key.
package amigoui.preference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public class AmigoListPreference extends AmigoPreference {
    private final CharSequence[] mEntries;
    private final CharSequence[] mEntryValues;
    private String mValue;
    private Dialog mDialog;

    public AmigoListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                new int[] {android.R.attr.entries, android.R.attr.entryValues});
        mEntries = a.getTextArray(0);
        mEntryValues = a.getTextArray(1);
        a.recycle();
    }

    public void setValue(String value) {
        mValue = value;
        persistString(value);
        notifyChanged();
    }

    public Dialog getDialog() {
        return mDialog;
    }

    @Override
    protected void onClick() {
        if (mEntries == null || mEntryValues == null) {
            return;
        }
        int checked = -1;
        for (int i = 0; i < mEntryValues.length; i++) {
            if (mEntryValues[i].toString().equals(mValue)) {
                checked = i;
            }
        }
        mDialog = new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setSingleChoiceItems(mEntries, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String value = mEntryValues[which].toString();
                        dialog.dismiss();
                        if (callChangeListener(value)) {
                            setValue(value);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        mDialog.show();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        setValue(restorePersistedValue ? getPersistedString(mValue) : (String) defaultValue);
    }
}
