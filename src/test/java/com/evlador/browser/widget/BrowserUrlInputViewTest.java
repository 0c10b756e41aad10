/*
 * Checks the top URL bar against a local portal server that serves search suggestions and update
 * data from a JSON file. setUp resets singletons, starts the portal, then builds the whole
 * activity, so the app talks to that server from the start. The first test types text and reads
 * the keyword rows the suggestion list shows. The second runs the update service by hand, then
 * presses Go and checks which search URL the web view loaded. tearDown stops the server after each
 * test.
 */
package com.evlador.browser.widget;

import static com.evlador.browser.BrowserTestSupport.idle;
import static com.evlador.browser.BrowserTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evlador.browser.BrowserActivity;
import com.evlador.browser.BrowserApplication;
import com.evlador.browser.BrowserTestSupport;
import com.evlador.browser.PortalTestSupport;
import com.evlador.browser.R;
import com.evlador.browser.activity.UpdateService;
import com.evlador.browser.controller.Controller;
import com.evlador.browser.data.model.SuggestBean;
import com.evlador.browser.server.PortalServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BrowserTestSupport.PlatformFilter.class)
public class BrowserUrlInputViewTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    private PortalServer mServer;
    private BrowserActivity mBrowser;
    private BrowserUrlInputView mUrlBar;

    @Before
    public void setUp() throws Exception {
        // Singletons are reset before the portal starts, so no state is left from an earlier test.
        PortalTestSupport.resetSingletons();
        // The portal's JSON file lives in the temporary folder, which JUnit removes after each
        // test.
        mServer = PortalTestSupport.startPortal(new File(mFolder.getRoot(), "portal.json"));
        // setup() takes the activity through create, start, resume and visible, so its views can
        // be looked up at once.
        mBrowser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        mUrlBar = (BrowserUrlInputView) mBrowser.findViewById(R.id.top_url_input);
    }

    @After
    public void tearDown() {
        PortalTestSupport.stopPortal(mServer);
    }

    /**
     * Collects only keyword suggestions, in adapter order, and skips rows of any other type.
     */
    private List<String> keywords(ListAdapter adapter) {
        List<String> words = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            SuggestBean bean = (SuggestBean) adapter.getItem(i);
            if (bean.getType() == SuggestBean.SuggestType.TYPE_KEY_WORD) {
                words.add(bean.getKeyWord());
            }
        }
        return words;
    }

    @Test
    public void typingAsksThePortalForMatchingWordsAndListsThem() throws Exception {
        mUrlBar.requestFocus();
        mUrlBar.setText("Wea");
        // Moves the main looper clock 700 ms forward so delayed work started by the text change
        // can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        PortalTestSupport.drainRequests();

        ListView list = (ListView) mBrowser.findViewById(R.id.suggest_listview);
        // Suggestions come back from the server asynchronously, so the test waits until at least
        // one keyword row is listed.
        waitFor(() -> !keywords(list.getAdapter()).isEmpty());
        assertEquals("[weather, weather today, weather tomorrow]", keywords(list.getAdapter()).toString());
        assertEquals(View.VISIBLE, list.getVisibility());
        // The failure message prints every request the server saw; the typed text is sent
        // unchanged, upper-case W included.
        assertTrue(mServer.getRequests().toString(), mServer.getRequests().stream().anyMatch(
                request -> request.startsWith("/api/browser/searchLikeWords?") && request.contains("keyword=Wea")));
    }

    @Test
    public void searchAfterTheRefreshUsesTheServedEngine() throws Exception {
        BrowserApplication app = (BrowserApplication) RuntimeEnvironment.getApplication();
        app.startUpdateService();
        // Robolectric records a started service instead of running it, so the intent is taken from
        // the shadow and the service is built with it.
        Intent daily = shadowOf(app).getNextStartedService();
        // Creates UpdateService and runs one start command with flags 0 and start id 1, so it
        // fetches the refresh from the portal.
        Robolectric.buildService(UpdateService.class, daily).create().startCommand(0, 1);
        PortalTestSupport.drainRequests();

        mUrlBar.requestFocus();
        mUrlBar.setText("weather");
        // Pressing Go on the typed word searches it with the engine the refresh supplied;
        // search.example is expected here, taken from the portal data.
        mUrlBar.onEditorAction(EditorInfo.IME_ACTION_GO);
        idle();
        assertEquals("http://search.example/s?q=weather",
                shadowOf(Controller.getInstance().getCurrentTab().getWebView()).getLastLoadedUrl());
    }
}
