// Stand-in for the Amigo UI framework's amigoui.preference.AmigoPreferenceActivity: a platform PreferenceActivity
// whose findPreference returns the AmigoPreference inflated from the XML.
package amigoui.preference;

import android.preference.PreferenceActivity;

public class AmigoPreferenceActivity extends PreferenceActivity {

    /** The XML's root element may be an Amigo class: its children are added to a platform PreferenceScreen. */
    @Override
    public void addPreferencesFromResource(int preferencesResId) {
        if (getPreferenceScreen() == null) {
            setPreferenceScreen(getPreferenceManager().createPreferenceScreen(this));
        }
        super.addPreferencesFromResource(preferencesResId);
    }

    public AmigoPreference findPreference(String key) {
        return (AmigoPreference) super.findPreference(key);
    }
}
