// Stand-in for the Amigo UI framework's amigoui.widget.AmigoSwitch: the platform Switch.
package amigoui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class AmigoSwitch extends Switch {

    public AmigoSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
