// Stand-in for the Amigo UI framework's amigoui.preference.AmigoPreferenceScreen: a clickable row (its click
// listener or android:intent acts on a click); XML children, if any, are listed after it.
package amigoui.preference;

import android.content.Context;
import android.util.AttributeSet;

public class AmigoPreferenceScreen extends AmigoPreference {

    public AmigoPreferenceScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
