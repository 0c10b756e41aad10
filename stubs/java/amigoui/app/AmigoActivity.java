// Stand-in for the Amigo UI framework's amigoui.app.AmigoActivity: a platform Activity whose action bar is
// reached through getAmigoActionBar().
package amigoui.app;

import android.app.Activity;

public class AmigoActivity extends Activity {
    private AmigoActionBar mAmigoActionBar;

    public AmigoActionBar getAmigoActionBar() {
        if (mAmigoActionBar == null) {
            mAmigoActionBar = new AmigoActionBar(getActionBar());
        }
        return mAmigoActionBar;
    }
}
