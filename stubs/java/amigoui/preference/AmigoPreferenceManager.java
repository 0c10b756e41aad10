// Stand-in for the Amigo UI framework's amigoui.preference.AmigoPreferenceManager: the default shared preferences
// (the file the settings screens' preferences store their values in).
package amigoui.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AmigoPreferenceManager {

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
