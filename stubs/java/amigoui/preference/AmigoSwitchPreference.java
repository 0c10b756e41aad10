// Stand-in for the Amigo UI framework's amigoui.preference.AmigoSwitchPreference: the checkbox row drawn with the
// platform switch style.
package amigoui.preference;

import android.content.Context;
import android.util.AttributeSet;

public class AmigoSwitchPreference extends AmigoCheckBoxPreference {

    public AmigoSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.switchPreferenceStyle);
    }
}
