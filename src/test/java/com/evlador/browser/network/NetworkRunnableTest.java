/*
 * Runs four hot-word requests in a row against a local portal server whose data file is edited
 * between calls, and records each callback outcome as a string in arrival order. Each request is
 * followed by drainRequests, so its callback lands before the next edit and the recorded order
 * matches the request order. The server is stopped in finally, so a failing request does not leave
 * it running. The assertions then check that only the first reply succeeded and that, after all
 * four requests, the hot-word table still holds exactly the three asserted words.
 */
package com.evlador.browser.network;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.evlador.browser.PortalTestSupport;
import com.evlador.browser.data.DBFacade;
import com.evlador.browser.model.network.ResponseBean;
import com.evlador.browser.model.network.SearchHotWordsBean;
import com.evlador.browser.network.request.ServerApi;
import com.evlador.browser.server.PortalServer;
import com.evlador.browser.view.NavigationPageManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkRunnableTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void refusedOrMalformedRepliesFailOnceAndLeaveTheTableAlone() throws Exception {
        PortalTestSupport.resetSingletons();
        File data = new File(mFolder.getRoot(), "portal.json");
        PortalServer server = PortalTestSupport.startPortal(data);
        Application app = RuntimeEnvironment.getApplication();
        NavigationPageManager.getInstance(app);
        // Callbacks may be delivered off the test thread, so adds go through a synchronized list.
        final List<String> results = Collections.synchronizedList(new ArrayList<String>());
        NetworkCallback callback = new NetworkCallback() {
            public void onSuccees(ServerApi api, ResponseBean bean) {
                results.add("ok");
            }

            public void onFailed(ServerApi api, int code, String message) {
                results.add("failed " + code);
            }
        };
        try {
            // The first request uses the portal's data unchanged and is expected to report "ok".
            NetworkFacade.getInstance().requestSearchHotWords(app, callback);
            PortalTestSupport.drainRequests();
            // With "success" set to false, the second request is expected to fail with
            // HTTPCODE_RESPONSE_NOT_SUCCESS.
            PortalTestSupport.editData(data, "success", false);
            NetworkFacade.getInstance().requestSearchHotWords(app, callback);
            PortalTestSupport.drainRequests();
            PortalTestSupport.editData(data, "success", true);
            // An entry that has a keyword but no url makes the third reply fail with
            // HTTPCODE_JSON_PARSER_ERROR rather than with the not-success code.
            PortalTestSupport.editData(data, "searchHotWords", new JSONArray().put(new JSONObject().put("keyword", "no url")));
            NetworkFacade.getInstance().requestSearchHotWords(app, callback);
            PortalTestSupport.drainRequests();
            // Replacing the whole file with non-JSON text makes the fourth request fail with
            // HTTPCODE_RESPONSE_NOT_SUCCESS, not with the parser error.
            Files.write(data.toPath(), "not json".getBytes());
            NetworkFacade.getInstance().requestSearchHotWords(app, callback);
            PortalTestSupport.drainRequests();
        } finally {
            PortalTestSupport.stopPortal(server);
        }

        // One entry per request, in request order, which shows that each request produced exactly
        // one callback.
        assertEquals("[ok, failed " + HttpUtils.HTTPCODE_RESPONSE_NOT_SUCCESS + ", failed "
                + HttpUtils.HTTPCODE_JSON_PARSER_ERROR + ", failed " + HttpUtils.HTTPCODE_RESPONSE_NOT_SUCCESS + "]",
                results.toString());
        // Reads the table back after the failures; the result must be the same three words, in the
        // asserted order.
        List<String> words = new ArrayList<String>();
        for (SearchHotWordsBean word : DBFacade.getInstance(app).getSearchHotWordDBHelper().selectAll()) {
            words.add(word.getKeyWords());
        }
        assertEquals("[weather today, football scores, train times]", words.toString());
    }
}
