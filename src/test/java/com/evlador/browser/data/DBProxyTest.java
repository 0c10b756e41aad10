/*
 * Checks the server-driven list updates and the escaping of quotes in the history helpers.
 * refreshList reads each item's operation: 0 inserts the row or updates the one with the same
 * server id, and 1 deletes that row. Cards and online apps both follow this rule, and the bundled
 * online app "News" can be updated the same way. A history URL and search titles containing single
 * quotes come back exactly as typed, even when inserted twice.
 */
package com.evlador.browser.data;

import static org.junit.Assert.assertEquals;

import com.evlador.browser.PortalTestSupport;
import com.evlador.browser.data.model.CardBean;
import com.evlador.browser.data.model.HistoryBean;
import com.evlador.browser.data.model.SearchHistoryBean;
import com.evlador.browser.model.network.OnlineAppItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBProxyTest {

    /**
     * A fresh DBFacade for each test, after the singletons are reset in setUp.
     */
    private DBFacade mDb;

    @Before
    public void setUp() throws Exception {
        PortalTestSupport.resetSingletons();
        mDb = DBFacade.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a card whose url is derived from its id; type is fixed at 3 for every card here.
     */
    private static CardBean card(int id, String name, int operation) {
        CardBean card = new CardBean();
        card.setId(id);
        card.setName(name);
        card.setUrl("http://cards.example/" + id);
        card.setType(3);
        card.setOperation(operation);
        return card;
    }

    private static OnlineAppItem app(int itemId, String title, int operation) {
        OnlineAppItem app = new OnlineAppItem();
        app.setItemId(itemId);
        app.setTitle(title);
        app.setUrl("http://apps.example/" + title);
        app.setOperation(operation);
        return app;
    }

    /**
     * Lists card names first and then online app titles. This is why the bundled "Video, Mail,
     * News" sit between the cards and the server apps.
     */
    private List<String> cardsAndApps() {
        List<String> names = new ArrayList<String>();
        for (CardBean card : mDb.getCardListDBHelper().selectAll()) {
            names.add(card.getName());
        }
        for (OnlineAppItem app : mDb.getOnlineAppDBHelper().selectAll()) {
            names.add(app.getTitle());
        }
        return names;
    }

    @Test
    public void serverOperationZeroUpsertsAndOneDeletesByTheServerId() {
        // Operation 0 on new ids inserts them: cards 7 and 8 and app 501 are added, giving [Seven,
        // Eight, Video, Mail, News, Fifty].
        mDb.getCardListDBHelper().refreshList(Arrays.asList(card(7, "Seven", 0), card(8, "Eight", 0)));
        mDb.getOnlineAppDBHelper().refreshList(Arrays.asList(app(501, "Fifty", 0)));
        assertEquals("[Seven, Eight, Video, Mail, News, Fifty]", cardsAndApps().toString());

        // Card 7 with operation 0 is renamed to "Seven new". Card 8 with operation 1 is deleted;
        // its null name plays no part. App 501 is deleted, and app 101 with operation 0 updates
        // the bundled "News" to "News new".
        mDb.getCardListDBHelper().refreshList(Arrays.asList(card(7, "Seven new", 0), card(8, null, 1)));
        mDb.getOnlineAppDBHelper().refreshList(Arrays.asList(app(501, "Fifty", 1), app(101, "News new", 0)));
        assertEquals("[Seven new, Video, Mail, News new]", cardsAndApps().toString());
    }

    @Test
    public void quotesAreStoredAsTypedAndFoundAgain() {
        // Runs twice, so the same visit and the same two searches are each inserted a second time.
        // The result expects each of them only once.
        for (int i = 0; i < 2; i++) {
            HistoryBean visit = new HistoryBean();
            visit.setTitle("It's");
            visit.setUrl("http://quotes.example/it's");
            // Dated one second in the past.
            visit.setLastModityTime(System.currentTimeMillis() - 1000);
            mDb.getHistoryDBHelper().insert(visit);
            // "a''b" already holds a doubled quote. It must come back with both quotes, not
            // collapsed to one.
            String[] typed = {"it's", "a''b"};
            for (int j = 0; j < typed.length; j++) {
                SearchHistoryBean search = new SearchHistoryBean();
                search.setTitle(typed[j]);
                search.setInsertTime(j);
                mDb.getSearchHistoryDBHelper().insert(search);
            }
        }
        List<String> stored = new ArrayList<String>();
        for (HistoryBean visit : mDb.getHistoryDBHelper().selectByFilter(null)) {
            stored.add(visit.getUrl());
        }
        for (SearchHistoryBean search : mDb.getSearchHistoryDBHelper().selectAll()) {
            stored.add(search.getTitle());
            // Deletes each row while walking the list that was already fetched; the table must be
            // empty afterwards.
            mDb.getSearchHistoryDBHelper().delete(search);
        }
        // The history URL comes back once with its quote intact. "a''b", inserted with time 1, is
        // listed before "it's", inserted with time 0.
        assertEquals("[http://quotes.example/it's, a''b, it's]", stored.toString());
        assertEquals(0, mDb.getSearchHistoryDBHelper().selectAll().size());
    }
}
