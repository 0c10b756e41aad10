/*
 * Builds and holds the navigation screen once per process: a ViewPager whose pages come from the
 * tab cell types listed by TabFactory, with a circle indicator bound to it. Each type becomes a
 * web cell, the shared page from NavigationPageManager, or a single online-app cell. Page
 * selections reported through the indicator's listener update the current position and log an
 * entry event. switchPage() cycles through the pages from that position, and back and restore
 * requests go to the online-app cell.
 */
package com.evlador.browser.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.evlador.browser.R;
import com.evlador.browser.controller.TabController;
import com.evlador.browser.controller.TabFactory;
import com.evlador.browser.model.CreateTabParameter;
import com.evlador.browser.model.ETabCellType;
import com.evlador.browser.model.ETabType;
import com.evlador.browser.network.HttpUtils;
import com.evlador.browser.support.ConfigController;
import com.evlador.browser.utils.GNBrowserStatistics;
import com.evlador.browser.view.adapter.NavigationAdapter;
import com.evlador.browser.widget.GNNavigationIndicator;
import com.evlador.browser.widget.GNViewPager;

import java.util.ArrayList;
import java.util.List;

public class NavigationTabHolder {
    private static final String DEFAULT_NEWS_URL = "http://portal.example/news";

    private static final String DEFAULT_NAV_URL = "http://portal.example/nav";

    private static final String TEST_NEWS_URL = "http://test.portal.example/news";

    private static final String TEST_NAV_URL = "http://test.portal.example/nav";

    /**
     * Page index selected at start-up; init() logs its entry event even before any swipe.
     */
    private static final int DEFAULT_TAB_NUM = 0;

    private GNNavigationIndicator mIndicator;

    protected TabController mTabController;

    protected Context mContext;

    private NavigationAdapter mNavigationAdapter;

    private GNViewPager mViewPager;

    private List<TabCell> mTabPages = new ArrayList<TabCell>();

    /**
     * Updated only by setCurrentTabCell, at start-up and from the page-change listener, so
     * switchPage() reads the last reported selection.
     */
    private int mCurrentPosition;

    private TabCell mTabCellOnlineApp;

    private View mView;

    private static NavigationTabHolder sNavigationTabHolder;

    private NavigationTabHolder(TabController tabController) {
        mTabController = tabController;
        mContext = tabController.getContext();
        init();
    }

    /**
     * The controller is used only on the first call; later calls return the existing holder
     * unchanged.
     */
    public static NavigationTabHolder getInstance(TabController tabController) {
        if(sNavigationTabHolder == null) {
            sNavigationTabHolder = new NavigationTabHolder(tabController);
        }
        return sNavigationTabHolder;
    }

    /**
     * Order matters: the pages are built inside createNavigationAdapter before the adapter is set,
     * and the indicator needs the pager to have its adapter before it binds.
     */
    private void init() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.page_navigation, null);
        mViewPager = (GNViewPager) mView.findViewById(R.id.pager);
        mNavigationAdapter = createNavigationAdapter();
        mViewPager.setAdapter(mNavigationAdapter);
        initIndicator();
        setCurrentTabCell(DEFAULT_TAB_NUM);
    }

    /**
     * The listener is registered on the indicator rather than on the pager directly.
     */
    private void initIndicator() {
        mIndicator = (GNNavigationIndicator) mView.findViewById(R.id.indicator);
        mIndicator.setViewPager(mViewPager);
        mIndicator.setPageColor(mContext.getResources().getColor(R.color.press_gray));
        mIndicator.setFillColor(mContext.getResources().getColor(R.color.amigo_list_press_color));
        mIndicator.setRadius(mContext.getResources().getDimension(R.dimen.navigation_indicator_circle_radius));
        mIndicator.setStrokeColor(mContext.getResources().getColor(R.color.press_gray));
        mIndicator.setStrokeWidth(0);
        mIndicator.setSnap(true);
        mIndicator.setOnPageChangeListener(mPageChangeListener);
    }

    public void resetViewpager() {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(0);
        }
    }

    /**
     * Moves to the page after the current one, wrapping to the first page from the last.
     */
    public void switchPage() {
        int switchPosition = getSwitchPosition();
        if (mViewPager != null) {
            mViewPager.setCurrentItem(switchPosition);
        }
    }

    /**
     * With 3 pages: position 0 gives 1, 1 gives 2, and 2 gives 0. With no pages, tabCount - 1 is
     * -1, so the result is 0.
     */
    private int getSwitchPosition() {
        int tabCount = mTabPages.size();
        int nextPosition = 0;
        if (mCurrentPosition < tabCount - 1) {
            nextPosition = mCurrentPosition + 1;
        }
        return nextPosition;
    }

    private void setCurrentTabCell(int page) {
        mCurrentPosition = page;
        enterStatistic(page);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * init() hands it to the indicator.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int page) {
            if (mTabPages == null) {
                return;
            }
            setCurrentTabCell(page);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * Only pages 0 and 1 log an event; any other page index logs nothing.
     */
    private void enterStatistic(int page) {
        switch (page) {
            case 0:
                GNBrowserStatistics.onEvent(mContext, "nav_enter");
                break;
            case 1:
                GNBrowserStatistics.onEvent(mContext, "homebookmark_enter");
                break;
            default:
                break;
        }
    }

    /**
     * Pages are created in the order TabFactory lists their types, and that order decides each
     * page's index.
     */
    private NavigationAdapter createNavigationAdapter() {
        List<ETabCellType> tabPageTypes = TabFactory.getInstance().getTabTypes();
        int size = tabPageTypes.size();
        for (int i = 0; i < size; i++) {
            ETabCellType tabCellType = tabPageTypes.get(i);
            TabCell tab = createTabPage(tabCellType);
            mTabPages.add(tab);
        }
        return new NavigationAdapter(mContext, mTabPages);
    }

    /**
     * Any type not listed here yields null, which is still added to the page list.
     */
    private TabCell createTabPage(ETabCellType type) {
        TabCell tabCell = null;
        switch (type) {
            case TABPAGE_TYPE_NEWS:
                // The news type becomes a web cell created with the navigation tab type.
                tabCell = createWebTabCell(ETabType.TYPE_NAVIGATION);
                break;
            case TABPAGE_TYPE_NAV:
                tabCell = NavigationPageManager.getInstance(mContext.getApplicationContext()).getNavigationPage();
                break;
            case TABPAGE_TYPE_ONLINEAPPS:
                tabCell = getOnlineAppTabCellInstance();
                break;
            default:
                break;
        }
        return tabCell;
    }

    /**
     * HttpUtils.isTest() selects the test URL over the default one; getNewsUrl follows the same
     * rule.
     */
    private String getNavUrl() {
        String navUrl;
        if (HttpUtils.isTest()) {
            navUrl = TEST_NAV_URL;
        } else {
            navUrl = DEFAULT_NAV_URL;
        }
        return navUrl;
    }

    private String getNewsUrl() {
        String newsUrl;
        if (HttpUtils.isTest()) {
            newsUrl = TEST_NEWS_URL;
        } else {
            newsUrl = DEFAULT_NEWS_URL;
        }
        return newsUrl;
    }

    private TabCell createWebTabCell(ETabType tabType) {
        CreateTabParameter parameter = new CreateTabParameter();
        parameter.setTabType(tabType);
        return new WebTabCell(mTabController, parameter);
    }

    public View getView() {
        return mView;
    }

    /**
     * Created once and reused, so a repeated online-app type shares one cell, and
     * goBack/restoreState reach it through this field.
     */
    private TabCell getOnlineAppTabCellInstance() {
        if (mTabCellOnlineApp == null) {
            mTabCellOnlineApp = new OnlineAppTabCell(mTabController, mViewPager);
        }
        return mTabCellOnlineApp;
    }

    /**
     * The result of a back press is whatever the online-app cell's restoreState returns.
     */
    public boolean goBack() {
        return restoreState();
    }

    public boolean restoreState() {
        return mTabCellOnlineApp.restoreState();
    }
    public void destroy(){
    }

    /**
     * Forwards the new configuration to every page, but only when ConfigController reports a
     * language change between the current resources and the new configuration.
     */
    public void onConfgurationChanged(Configuration config) {
        Resources res = mContext.getResources();
        if (ConfigController.getInstance().isChangedLanguage(res.getConfiguration(), config)) {
            if(mTabPages == null){
                return;
            }
            int size = mTabPages.size();
            for(int i=0; i< size; i++){
                mTabPages.get(i).onConfigurationChanged(config);
            }
        }
    }

}
