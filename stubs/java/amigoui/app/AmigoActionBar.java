// Stand-in for the Amigo UI framework's amigoui.app.AmigoActionBar: keeps the tabs and their selection itself
// and mirrors them, with the display flags, onto the platform ActionBar when the window has one.
package amigoui.app;

import android.app.ActionBar;
import android.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public class AmigoActionBar {
    private final ActionBar mBar;
    private final List<Tab> mTabs = new ArrayList<Tab>();
    private int mSelected = -1;

    AmigoActionBar(ActionBar bar) {
        mBar = bar;
    }

    public void setNavigationMode(int mode) {
        if (mBar != null) {
            mBar.setNavigationMode(mode);
        }
    }

    /** The platform tab bar draws its own indicator; the colour is not applied. */
    public void setIndicatorBackgroundColor(int color) {
    }

    public void setDisplayShowTitleEnabled(boolean enabled) {
        if (mBar != null) {
            mBar.setDisplayShowTitleEnabled(enabled);
        }
    }

    public void setDisplayShowHomeEnabled(boolean enabled) {
        if (mBar != null) {
            mBar.setDisplayShowHomeEnabled(enabled);
        }
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        if (mBar != null) {
            mBar.setDisplayHomeAsUpEnabled(enabled);
        }
    }

    public Tab newTab() {
        return new Tab();
    }

    public void addTab(Tab tab) {
        tab.mPosition = mTabs.size();
        mTabs.add(tab);
        if (mBar != null) {
            mBar.addTab(tab.mBarTab, mSelected < 0);
        }
        if (mSelected < 0) {
            select(tab.mPosition);
        }
    }

    public int getTabCount() {
        return mTabs.size();
    }

    public Tab getTabAt(int index) {
        return mTabs.get(index);
    }

    public void setSelectedNavigationItem(int position) {
        select(position);
    }

    /** Page scrolling needs no work here: the selection follows setSelectedNavigationItem. */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /** The platform action mode refreshes itself. */
    public void updateActionMode() {
    }

    private void select(int position) {
        if (position < 0 || position >= mTabs.size()) {
            return;
        }
        int old = mSelected;
        mSelected = position;
        if (mBar != null && mBar.getSelectedNavigationIndex() != position) {
            mBar.setSelectedNavigationItem(position);
        }
        Tab tab = mTabs.get(position);
        if (tab.mListener == null) {
            return;
        }
        if (old == position) {
            tab.mListener.onTabReselected(tab, null);
            return;
        }
        if (old >= 0 && mTabs.get(old).mListener != null) {
            mTabs.get(old).mListener.onTabUnselected(mTabs.get(old), null);
        }
        tab.mListener.onTabSelected(tab, null);
    }

    public interface TabListener {
        void onTabSelected(Tab tab, FragmentTransaction ft);

        void onTabUnselected(Tab tab, FragmentTransaction ft);

        void onTabReselected(Tab tab, FragmentTransaction ft);
    }

    public class Tab {
        private final ActionBar.Tab mBarTab;
        private TabListener mListener;
        private int mPosition = -1;

        Tab() {
            mBarTab = mBar == null ? null : mBar.newTab().setTabListener(new ActionBar.TabListener() {
                @Override
                public void onTabSelected(ActionBar.Tab barTab, FragmentTransaction ft) {
                    if (mPosition >= 0 && mSelected != mPosition) {
                        select(mPosition);
                    }
                }

                @Override
                public void onTabUnselected(ActionBar.Tab barTab, FragmentTransaction ft) {
                }

                @Override
                public void onTabReselected(ActionBar.Tab barTab, FragmentTransaction ft) {
                }
            });
        }

        public Tab setText(CharSequence text) {
            if (mBarTab != null) {
                mBarTab.setText(text);
            }
            return this;
        }

        public Tab setText(int resId) {
            if (mBarTab != null) {
                mBarTab.setText(resId);
            }
            return this;
        }

        public Tab setTabListener(TabListener listener) {
            mListener = listener;
            return this;
        }

        public int getPosition() {
            return mPosition;
        }
    }
}
