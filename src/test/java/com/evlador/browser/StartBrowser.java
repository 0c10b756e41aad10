package com.evlador.browser;

import static com.evlador.browser.BrowserTestSupport.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.evlador.browser.controller.Controller;
import com.evlador.browser.network.HttpUtils;
import com.evlador.browser.view.Tab;
import com.evlador.browser.server.PortalServer;
import com.zaltavia.statistics.server.StatisticsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (not a test: surefire's default includes skip this name). Run with
 * {@code mvn -q test -Dtest=StartBrowser -Dsurefire.failIfNoSpecifiedTests=false}: starts the
 * manifest's launcher activity, goes through the splash screen as a user would, follows into
 * BrowserActivity, brings it to resumed, saves its window to target/start.png and prints the
 * texts shown on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartBrowser {

    @Test
    public void start() throws Exception {
        PortalServer portal = PortalServer.start(new File("stubs/server/portal-sample.json"));
        System.setProperty(HttpUtils.SERVER_URL_PROPERTY, portal.getBaseUrl());

        StatisticsServer statistics = StatisticsServer.start();
        System.setProperty(com.zaltavia.statistics.b.Config.UPLOAD_URL_PROPERTY, statistics.getUploadUrl());

        // Robolectric's Android clock starts near 0; run it on this machine's date, as a device would.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        ActivityController<? extends Activity> splash = Robolectric.buildActivity(launcher, launch).setup();
        idle();

        // First run: the flow (mobile data) notice; accept it as a user would.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            System.out.println("Splash: accepted the flow notice");
        }
        // First run: the welcome pages; press the button on the page shown.
        Button welcomeButton = findButton(splash.get().getWindow().getDecorView());
        if (welcomeButton != null && shadowOf(Looper.getMainLooper()).isIdle()
                && shadowOf(app).peekNextStartedActivity() == null) {
            welcomeButton.performClick();
            System.out.println("Splash: pressed the welcome page's button");
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent started = shadowOf(app).getNextStartedActivity();
        if (started == null) {
            throw new IllegalStateException("the launcher started no activity");
        }
        Class<? extends Activity> next = Class.forName(started.getComponent().getClassName())
                .asSubclass(Activity.class);
        ActivityController<? extends Activity> browser = Robolectric.buildActivity(next, started).setup();
        splash.pause().stop().destroy();
        // Let the portal replies that the start requested arrive and show.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            idle();
        }

        View decor = browser.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Stage stage = ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(browser.get());
        Tab tab = Controller.getInstance().getCurrentTab();
        System.out.println("Started " + launcher.getSimpleName() + " -> " + next.getSimpleName() + " (" + stage
                + "), current tab " + (tab == null ? "none" : tab.getClass().getSimpleName()) + ", window "
                + decor.getWidth() + "x" + decor.getHeight() + " saved to " + png.getPath());
        System.out.println("Visible texts:");
        printTexts(decor);
        statistics.stop();
        portal.stop();
    }

    private static Button findButton(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof Button) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Button found = findButton(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text.length() > 0) {
                System.out.println("  " + text);
            } else if (hint != null && hint.length() > 0) {
                System.out.println("  (hint) " + hint);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
