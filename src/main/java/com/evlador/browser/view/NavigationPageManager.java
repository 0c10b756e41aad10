/*
 * Keeps one shared navigation page supplied with card, banner and search data. Cached rows are
 * read from the database on a private background HandlerThread, and the page updates that follow
 * are posted back through a handler tied to the constructing thread's looper. Construction queues
 * the cache loads at once, and later update calls hand new lists to the page the same way. For
 * type 3 cards it also keeps a stored set of default show flags, merged from each web-card update
 * and written back to the database when the cards are reset to their defaults. quit() stops the
 * background thread.
 */
package com.evlador.browser.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.text.format.Time;

import com.evlador.browser.activity.UpdateService;
import com.evlador.browser.data.DBFacade;
import com.evlador.browser.data.model.BannerItem;
import com.evlador.browser.data.model.CardBean;
import com.evlador.browser.utils.PreferanceUtil;

import java.util.ArrayList;
import java.util.List;

public class NavigationPageManager {

    /**
     * Exact strings written into the stored default-state entries; on reading back, only an exact
     * "true" counts as shown.
     */
    private static final String FALSE = "false";

    private static final String TRUE = "true";

    /**
     * Returned by String2Int when an id does not parse; any entry whose id equals this value is
     * dropped when the stored states are read.
     */
    private static final int INVALIDATA = -1;

    /**
     * Operation codes compared with CardBean.getOperation() while merging default states; any
     * other value leaves the matching stored state unchanged.
     */
    public static final int OPERATION_MODIFY = 0;

    public static final int OPERATION_DELETE = 1;

    private Context mContext;

    private static NavigationPageManager sNavigationPageMgr;

    private HandlerThread mBackgroundThread;

    private Handler mBackgroundThreadHandler;

    /**
     * A Handler built with no looper binds to the looper of the thread running the constructor, so
     * posts here run on that thread, and constructing the manager on a thread without a Looper
     * throws.
     */
    private Handler mMainThreadHandler = new Handler();

    private NavigationPage mNavigationPage;

    /**
     * Set only while the two recovery steps are being scheduled; the database and page work they
     * queue runs later on the handlers.
     */
    private boolean mIsRecovering;

    private NavigationPageManager(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("The parameter of NavigationPageManager construct context must not be null!!!");
        }
        // Only the application context is kept, so the long-lived singleton holds no activity; the
        // page itself receives the context exactly as passed in.
        mContext = context.getApplicationContext();
        mBackgroundThread = new HandlerThread("navigationPageManager_background_thread");
        mBackgroundThread.start();
        mBackgroundThreadHandler = new Handler(mBackgroundThread.getLooper());
        mNavigationPage = new NavigationPage(context);
        // Must come after the background handler exists, because the cache loads post their
        // database reads to it.
        initDataFromCache();
    }

    /**
     * The context is used only on the first call; later calls return the existing manager whatever
     * context they pass.
     */
    public static NavigationPageManager getInstance(Context applicationContext) {
        if (sNavigationPageMgr == null) {
            sNavigationPageMgr = new NavigationPageManager(applicationContext);
        }
        return sNavigationPageMgr;
    }

    public NavigationPage getNavigationPage() {
        return mNavigationPage;
    }

    /**
     * Stops the background looper; runnables posted to the background handler afterwards are not
     * run, so later cache loads and recovery do nothing.
     */
    public void quit() {
        mBackgroundThread.quit();
    }

    /**
     * The page is scrolled to the bottom after the card is added, so the new card comes into view.
     */
    public void addCard(CardBean cardBean) {
        mNavigationPage.addCard(cardBean);
        mNavigationPage.scrollToBottom();
    }

    public void removeCard(CardBean cardBean) {
        mNavigationPage.removeCardFromPage(cardBean);
    }

    /**
     * Resets banners and type 3 cards to their defaults; the flag skips a nested call made while
     * the two steps are being scheduled.
     */
    public void recoveryCardsDefaultState() {
        if (!mIsRecovering) {
            mIsRecovering = true;
            recoveryBannerCard();
            recovertyTypeCCards();
            mIsRecovering = false;
        }
    }

    /**
     * Starts UpdateService with the "action_update_card_datas" action to fetch fresh card data,
     * then asks the page to update its web cards straight away without waiting for that service.
     */
    public void updateNavigationPage() {
        Intent intent = new Intent("action_update_card_datas");
        intent.setClass(mContext, UpdateService.class);
        mContext.startService(intent);
        mNavigationPage.updateWebCards();
    }

    /**
     * Null or empty input does nothing. Otherwise the type 3 cards in the list are merged into the
     * stored default states on the calling thread, and then the whole list is handed to the page
     * on the main-thread handler.
     */
    public void updateWebCards(final List<CardBean> list) {
        if (list != null && list.size() != 0) {
            List<CardBean> updateTypeCCards = getCards(list, 3);
            List<CardState> defaultCardStates = getCardsDefaultState();
            updateDefaultCardsState(updateTypeCCards, defaultCardStates);

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    mNavigationPage.updateWebCards(list, 8);
                }
            };
            mMainThreadHandler.post(runnable);
        }
    }

    /**
     * Null input does nothing; an empty list removes card 1 from the page instead of updating
     * banners, and both cases run on the main-thread handler.
     */
    public void updateBannerCard(final List<BannerItem> list) {
        if (list != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (list.size() == 0) {
                        mNavigationPage.removeCardFromPage(1);
                    } else {
                        mNavigationPage.updateBannerCards(list);
                    }
                }
            };
            mMainThreadHandler.post(runnable);
        }
    }

    public void updateHotSiteCard() {
        mNavigationPage.updateHotSiteCards();
    }

    public void needRefreshHotSiteCard() {
        mNavigationPage.needRefreshHotSiteCard();
    }

    public void updateSearchCard(final boolean show) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                mNavigationPage.updateSearchCard(show);
            }
        };
        mMainThreadHandler.post(runnable);
    }

    public void updateSearchHotWords() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                mNavigationPage.updateSearchHotWords();
            }
        };
        mMainThreadHandler.post(runnable);
    }

    public void closeWebCardsOperatorBar() {
        mNavigationPage.closeWebCardsOperatorBar();
    }

    /**
     * Order of queueing: the web-card read is posted to the background thread before the banner
     * read, and the search card is posted to the main-thread handler in between.
     */
    private void initDataFromCache() {
        initWebCardDataFromCache();
        initSearchCardFromCache();
        initBannerDataFromCache();
    }

    /**
     * With no stored defaults, every incoming type 3 card is recorded; otherwise they are merged
     * one by one. Nothing is saved when the result is empty, so if deletions empty the list, the
     * previously stored string stays as it was.
     */
    private void updateDefaultCardsState(List<CardBean> updateTypeCCards, List<CardState> defaultcardStates) {
        if (defaultcardStates.size() == 0) {
            addAll(updateTypeCCards, defaultcardStates);
        } else {
            updateParts(updateTypeCCards, defaultcardStates);
        }
        if (defaultcardStates.size() > 0) {
            saveCardsDefaultState(defaultcardStates);
        }
    }

    /**
     * Records each bean's id and show flag, whatever its operation code.
     */
    private void addAll(List<CardBean> updateTypeCCards, List<CardState> defaultcardStates) {
        int size = updateTypeCCards.size();
        for (int i = 0; i < size; i++) {
            CardBean addBean = updateTypeCCards.get(i);
            CardState newstate = new CardState(addBean.getId(), addBean.isShow());
            defaultcardStates.add(newstate);
        }
    }

    /**
     * Linear search per bean: a bean whose id matches a stored state updates or removes it, and a
     * bean with no match is appended with its current show flag.
     */
    private void updateParts(List<CardBean> updateTypeCCards, List<CardState> defaultcardStates) {
        int size = updateTypeCCards.size();
        for (int i = 0; i < size; i++) {
            CardBean bean = updateTypeCCards.get(i);
            boolean exitInDefaultCardStates = false;
            for (int j = 0; j < defaultcardStates.size(); j++) {
                CardState state = defaultcardStates.get(j);
                if (bean.getId() == state.cardId) {
                    updateOneCardState(bean, state, defaultcardStates);
                    exitInDefaultCardStates = true;
                    // Stops at the first match, which also keeps the inner loop from reading on
                    // past an entry removed by updateOneCardState.
                    break;
                }
            }
            if (!exitInDefaultCardStates) {
                CardState state = new CardState(bean.getId(), bean.isShow());
                defaultcardStates.add(state);
            }
        }
    }

    private void updateOneCardState(CardBean bean, CardState state, List<CardState> defaultcardStates) {
        if (bean.getOperation() == OPERATION_DELETE) {
            // Removal works by reference, since CardState does not override equals, and state is
            // the same object taken from this list.
            defaultcardStates.remove(state);
        } else if (bean.getOperation() == OPERATION_MODIFY) {
            state.isShow = bean.isShow();
        }
    }

    /**
     * Only a stored true triggers an update; false leaves the search card as the page built it.
     */
    private void initSearchCardFromCache() {
        boolean show = PreferanceUtil.getBoolean("display_search_card");
        if (show) {
            updateSearchCard(show);
        }
    }

    /**
     * Banners are loaded only when checkBannerCloseOverOneDay() reports that no dismissal in the
     * last day blocks them. The database read runs on the background thread and the page update is
     * posted back to the main-thread handler.
     */
    private void initBannerDataFromCache() {
        if (checkBannerCloseOverOneDay()) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    final List<BannerItem> banners = DBFacade.getInstance(mContext).getBannerDBHelper().selectAll();
                    mMainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mNavigationPage.updateBannerCards(banners);
                        }
                    });
                }
            };
            mBackgroundThreadHandler.post(runnable);
        }
    }

    /**
     * Reads every cached card row on the background thread, then gives the whole list to the page
     * on the main-thread handler.
     */
    private void initWebCardDataFromCache() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final List<CardBean> cardList = DBFacade.getInstance(mContext).getCardListDBHelper().selectAll();
                mMainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mNavigationPage.updateWebCards(cardList, 8);
                    }
                });
            }
        };
        mBackgroundThreadHandler.post(runnable);
    }

    /**
     * Compares the stored banner deletion time with now. Example: deleted 10 hours ago gives
     * 36,000,000 ms, below 86,400,000, so false and no banner loads. After a reset the stored time
     * is 0, so the gap is huge and the result is true. When true, the stored time is also reset to
     * 0.
     */
    private boolean checkBannerCloseOverOneDay() {
        boolean overdue = false;
        long deletTime = PreferanceUtil.getLong("banner_card_delete_time");
        Time time = new Time();
        time.setToNow();
        long nowTime = time.toMillis(false);
        // Uses the absolute gap, so a stored time more than a day in the future also counts as
        // overdue.
        if (Math.abs(deletTime - nowTime) >= 24 * 60 * 60 * 1000) {
            overdue = true;
            recoveryBannerCardState();
        }
        return overdue;
    }

    /**
     * Clearing the deletion time first makes the following overdue check pass, so banners are
     * reloaded from the database.
     */
    private void recoveryBannerCard() {
        recoveryBannerCardState();
        initBannerDataFromCache();
    }

    private void recoveryBannerCardState() {
        PreferanceUtil.saveLong("banner_card_delete_time", 0L);
    }

    /**
     * Runs on the background thread: writes the stored default show flags to the database, clears
     * the stored type 3 card order, rereads all cards, then on the main-thread handler replaces
     * the page's type 3 cards with the reread ones.
     */
    private void recovertyTypeCCards() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                recovertyTypeCCardsDB();
                PreferanceUtil.saveString("display_type_c_card_sort", null);
                // Read only after the database update, so the reloaded cards carry the default
                // show flags.
                final List<CardBean> cardList = DBFacade.getInstance(mContext).getCardListDBHelper().selectAll();
                final List<CardBean> list = getCards(cardList, 3);
                mMainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The page's existing type 3 cards are removed before the reloaded ones
                        // are added.
                        mNavigationPage.removeCardFromPage(3);
                        mNavigationPage.updateWebCards(list, 3);
                    }
                });
            }
        };
        mBackgroundThreadHandler.post(runnable);
    }

    /**
     * Writes each stored default show flag to its card row in the database; no stored defaults
     * means no writes.
     */
    private void recovertyTypeCCardsDB() {
        List<CardState> cardsStates = getCardsDefaultState();
        int len = cardsStates.size();
        for (int i = 0; i < len; i++) {
            CardState state = cardsStates.get(i);
            DBFacade.getInstance(mContext).getCardListDBHelper().updateCardShowState(state.cardId, state.isShow);
        }
    }

    /**
     * Serializes states as "id:flag" pairs joined by commas, e.g. (5, true) and (7, false) give
     * "5:true,7:false", saved under "recovery_cards_default_state" in the "NoRecovery"
     * preferences.
     */
    private void saveCardsDefaultState(List<CardState> states) {
        StringBuilder builder = new StringBuilder();
        int size = states.size();
        for (int i = 0; i < size; i++) {
            CardState state = states.get(i);
            builder.append(state.cardId).append(":").append(boolean2String(state.isShow));
            if (size - 1 != i) {
                builder.append(",");
            }
        }
        if (builder.length() > 0) {
            PreferanceUtil.saveString("NoRecovery", "recovery_cards_default_state", builder.toString());
        }
    }

    /**
     * Parses the string written by saveCardsDefaultState; a missing or empty value gives an empty
     * list, and malformed entries are skipped rather than failing the whole read.
     */
    private List<CardState> getCardsDefaultState() {
        final List<CardState> cardsStates = new ArrayList<CardState>();
        String defaultStateString = PreferanceUtil.getString("NoRecovery", "recovery_cards_default_state");
        String[] defaultStateArray;
        if (!TextUtils.isEmpty(defaultStateString)) {
            defaultStateArray = defaultStateString.split(",");
            int len = defaultStateArray.length;
            for (int i = 0; i < len; i++) {
                CardState cardState = getCardState(defaultStateArray[i]);
                if (cardState != null) {
                    cardsStates.add(cardState);
                }
            }
        }
        return cardsStates;
    }

    /**
     * "7:false" gives (7, false). Null if the entry is empty, has no colon, or its id does not
     * parse, e.g. "x:true" gives -1 and is dropped; fields after a second colon are ignored.
     */
    private CardState getCardState(String cardStateString) {
        CardState cardState = null;
        if (!TextUtils.isEmpty(cardStateString)) {
            String[] array = cardStateString.split(":");
            if (array != null && array.length >= 2) {
                int id = String2Int(array[0]);
                if (INVALIDATA != id) {
                    boolean isShow = String2Boolean(array[1]);
                    cardState = new CardState(id, isShow);
                }
            }
        }
        return cardState;
    }

    /**
     * A NumberFormatException is swallowed and INVALIDATA returned, so callers must check for it.
     */
    private int String2Int(String id) {
        int i = INVALIDATA;
        try {
            i = Integer.parseInt(id);
        } catch (NumberFormatException e) {
        }
        return i;
    }

    /**
     * Case-sensitive: "TRUE" or "yes" read as false, as does an empty or null value.
     */
    private boolean String2Boolean(String show) {
        boolean isShow = false;
        if (!TextUtils.isEmpty(show)) {
            if (TRUE.equals(show)) {
                isShow = true;
            }
        }
        return isShow;
    }

    private String boolean2String(boolean b) {
        String state = FALSE;
        if (b) {
            state = TRUE;
        }
        return state;
    }

    /**
     * Returns a new list holding, in source order, the beans whose type equals cardType; the
     * source list is left unchanged.
     */
    private List<CardBean> getCards(List<CardBean> source, int cardType) {
        List<CardBean> list = new ArrayList<CardBean>();
        int size = source.size();
        for (int i = 0; i < size; i++) {
            CardBean bean = source.get(i);
            if (cardType == bean.getType()) {
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * Mutable id and show-flag pair; the merge changes isShow in place on states taken from the
     * stored list.
     */
    private static class CardState {
        int cardId;
        boolean isShow;

        public CardState(int id, boolean show) {
            cardId = id;
            isShow = show;
        }
    }
}
