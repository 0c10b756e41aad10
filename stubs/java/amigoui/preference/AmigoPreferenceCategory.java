// Stand-in for the Amigo UI framework's amigoui.preference.AmigoPreferenceCategory: a titled, unselectable header
// row followed by its XML children.
package amigoui.preference;

import android.content.Context;
import android.util.AttributeSet;

public class AmigoPreferenceCategory extends AmigoPreference {

    public AmigoPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.preferenceCategoryStyle);
        setSelectable(false);
    }
}
