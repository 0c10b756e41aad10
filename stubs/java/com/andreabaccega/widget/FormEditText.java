// Stand-in for the form validation library widget com.andreabaccega.widget.FormEditText: an EditText
// whose testValidity() requires a non-blank text, showing errors through its editTextValidator.
package com.andreabaccega.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class FormEditText extends EditText {
    protected final Validator editTextValidator = new Validator();

    public FormEditText(Context context) {
        super(context);
    }

    public FormEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Valid when the text is not blank; clears the error when valid, shows one otherwise. */
    public boolean testValidity() {
        if (getText().toString().trim().isEmpty()) {
            editTextValidator.showUIError("This field cannot be empty");
            return false;
        }
        setError(null);
        return true;
    }

    public class Validator {
        public void showUIError(String errorMsg) {
            setError(errorMsg);
        }
    }
}
