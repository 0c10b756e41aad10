/*
 * A form edit text for entering a file name, checking each change and showing errors through the
 * FormEditText validator. Checking starts only after addChangeListener: input is then capped at 60
 * chars by LengthFilter, and each text change first rejects empty or blank-only text, then flags
 * emoji in the newly inserted range, and otherwise runs the normal validity test. Each constructor
 * calls init, which loads the hint strings from resources.
 */
package com.evlador.browser.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.andreabaccega.widget.FormEditText;
import com.evlador.browser.R;
import com.evlador.browser.utils.DownloadUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("deprecation")
public class GNValidatorEditText extends FormEditText {
    
    private LengthFilter mLengthFilter;
    private Context mContext;
    private static final int FILENAME_MAX_LENGTH = 60;
    private String mInvalidateCharacterHint;
    private String mInputFileNameHint;

    /**
     * Covers the surrogate pairs led by U+D83C and U+D83D and the symbols U+2600 to U+27FF;
     * isEmoji uses find, so one match anywhere in the string is enough.
     */
    Pattern mEmoji = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]",
                    Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

    public GNValidatorEditText(Context context) {
        super(context);
        init(context);
    }

    public GNValidatorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GNValidatorEditText(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void init(final Context context) {
        mContext = context;
        mInvalidateCharacterHint = context.getString(R.string.error_invalid_character);
        mInputFileNameHint = mContext.getString(R.string.please_input_file_name);
    }

    /**
     * The constructors only load hints, so no filtering or checking happens until this is called;
     * setFilters replaces any filters already on the view.
     */
    public void addChangeListener() {
        setEditTextFilter();
        addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty or blank-only text shows the file-name prompt and skips the emoji and
                // validity checks.
                if (s == null || s.length() == 0 || DownloadUtils.checkBlankSpace(s.toString())) {
                    editTextValidator.showUIError(mInputFileNameHint);
                    return;
                }
                // Only the count chars just inserted at start are scanned, so emoji already in the
                // text are not flagged again on later edits.
                if (!TextUtils.isEmpty(s) && isEmoji(s.subSequence(start, start + count).toString())) {
                    showUIError(mInvalidateCharacterHint);
                } else {
                    testValidity();
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
    
    public void setSelection() {
        Editable text = getText();
        Spannable spanText = text;
        Selection.setSelection(spanText, text.length());
    }
    
    /**
     * Null until addChangeListener has created the filter.
     */
    public String getMaxNumHint() {
        return mLengthFilter != null ? mLengthFilter.mMaxNumHint : null;
    }
    
    private boolean isEmoji(final String inputstr) {
        if(TextUtils.isEmpty(inputstr)){
            return false;
        }
        Matcher emojiMatcher = mEmoji.matcher(inputstr);
        return emojiMatcher.find();
        
    }
    
    public void showUIError(String errorMsg){
        this.editTextValidator.showUIError(errorMsg);
    }
    
    private void setEditTextFilter() {
        mLengthFilter = new LengthFilter(FILENAME_MAX_LENGTH);
        setFilters(new InputFilter[]{mLengthFilter});
    }
    
    private class LengthFilter implements InputFilter {

        private int mMax;
        private String mMaxNumHint;

        public LengthFilter(int max) {
            mMax = max;
            mMaxNumHint = mContext.getString(R.string.filename_maximum_prompt);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                int dend) {

            // keep is how many source chars still fit: the max minus the part of dest that
            // survives the replaced span; e.g. max 60 and dest 58 with 2 selected chars being
            // replaced gives keep 4.
            int keep = mMax - (dest.length() - (dend - dstart));

            // No room left: the insertion is dropped and the limit hint shown.
            if (keep <= 0) {
                editTextValidator.showUIError(mMaxNumHint);
                return "";
            } else if (keep >= end - start) {
                return null; // keep original
            } else {
                // keep becomes an index into source; if the last kept char is a high surrogate it
                // is dropped too, so a surrogate pair is never split, and if nothing is left the
                // insertion is rejected. Example: dest 59, source "ab" at 0 to 2 gives keep 1 and
                // returns "a".
                keep += start;
                if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                    --keep;
                    if (keep == start) {
                        editTextValidator.showUIError(mMaxNumHint);
                        return "";
                    }
                }
                editTextValidator.showUIError(mMaxNumHint);
                return source.subSequence(start, keep);
            }
        }
    }
}
