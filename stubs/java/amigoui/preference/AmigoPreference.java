// Stand-in for the Amigo UI framework's amigoui.preference.AmigoPreference: a platform preference whose change and
// click listeners receive the AmigoPreference. It extends PreferenceGroup (shown as a plain row while it has no
// children) so that AmigoPreferenceCategory and AmigoPreferenceScreen, which extend it, can hold XML children.
package amigoui.preference;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.util.AttributeSet;

public class AmigoPreference extends PreferenceGroup {

    public AmigoPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.preferenceStyle);
    }

    public AmigoPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnPreferenceChangeListener(final OnPreferenceChangeListener listener) {
        super.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return listener.onPreferenceChange(AmigoPreference.this, newValue);
            }
        });
    }

    public void setOnPreferenceClickListener(final OnPreferenceClickListener listener) {
        super.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return listener.onPreferenceClick(AmigoPreference.this);
            }
        });
    }

    public interface OnPreferenceChangeListener {
        boolean onPreferenceChange(AmigoPreference preference, Object newValue);
    }

    public interface OnPreferenceClickListener {
        boolean onPreferenceClick(AmigoPreference preference);
    }
}
