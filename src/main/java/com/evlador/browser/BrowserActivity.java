/*
 * Acts as a thin shell for the browser screen. Every lifecycle step, new intent, configuration
 * change, low-memory call and activity result is passed to the process-wide Controller, which
 * holds the tabs and UI. It also starts an upgrade check on each creation and reports resume and
 * pause to the statistics helper.
 */
package com.evlador.browser;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.evlador.browser.controller.Controller;
import com.evlador.browser.model.AppUpgradeModule;
import com.evlador.browser.utils.GNBrowserStatistics;

/**
 * The main browser screen. It hosts the Controller and forwards its lifecycle, new intents
 * (links, searches, shortcuts), results and the back and menu keys to it.
 */
public class BrowserActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attaches this activity to the controller, which builds its UI and tabs from it and the
        // launch intent; the later forwarded callbacks rely on that having happened.
        Controller.getInstance().onCreate(this, getIntent());
        new AppUpgradeModule(this).StartCheckUpgrade(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Controller.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Controller.getInstance().onResume();
        GNBrowserStatistics.onResume(this);
    }

    @Override
    protected void onPause() {
        // The controller pauses the tabs and UI before super.onPause completes the activity's own
        // pause.
        Controller.getInstance().onPause();
        GNBrowserStatistics.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Tear-down runs before super.onDestroy; the controller ignores it unless this is the
        // activity it currently holds.
        Controller.getInstance().onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent returns this one from now on.
        setIntent(intent);
        Controller.getInstance().handleNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Controller.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Controller.getInstance().onLowMemory();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Controller.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never finishes the activity here; the controller closes the
        // menu, hides suggestions, goes back in the tab or quits.
        Controller.getInstance().onBackKey();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Returning true consumes the menu key, so the system's own menu handling does not
            // run.
            Controller.getInstance().onMenuKey();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
