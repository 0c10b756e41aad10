// Stand-in for the Amigo UI framework's amigoui.app.AmigoProgressDialog: the platform ProgressDialog.
package amigoui.app;

import android.app.ProgressDialog;
import android.content.Context;

public class AmigoProgressDialog extends ProgressDialog {

    public AmigoProgressDialog(Context context) {
        super(context);
    }
}
