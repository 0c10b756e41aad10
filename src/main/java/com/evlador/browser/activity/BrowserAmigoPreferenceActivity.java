/*
 * Preference-activity base that applies the stored full-screen setting by setting the window's
 * full-screen flag in onCreate, in the same way as BrowserAmigoActivity.
 */
package com.evlador.browser.activity;

import amigoui.preference.AmigoPreferenceActivity;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.evlador.browser.utils.PreferanceUtil;

public abstract class BrowserAmigoPreferenceActivity extends AmigoPreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isFullScreenMode = PreferanceUtil.isFullScreenMode();
        if (isFullScreenMode) {
            handleFullScreenMode();
        }
    }

    /**
     * FLAG_FULLSCREEN is passed as both the flags and the mask, so only that bit changes and other
     * window flags stay as they are.
     */
    private void handleFullScreenMode() {
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


}
