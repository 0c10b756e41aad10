/*
 * Base activity that sets the window's full-screen flag during creation when the stored
 * full-screen setting is on.
 */
package com.evlador.browser.activity;

import amigoui.app.AmigoActivity;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.evlador.browser.utils.PreferanceUtil;

public abstract class BrowserAmigoActivity extends AmigoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses that call super.onCreate first get the flag before they set their content
        // view.
        boolean isFullScreenMode = PreferanceUtil.isFullScreenMode();
        if (isFullScreenMode) {
            handleFullScreenMode();
        }

    }

    private void handleFullScreenMode() {
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

}
