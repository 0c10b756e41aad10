/*
 * Full-size error panel with a refresh button and a network-settings button. Both buttons share
 * one click listener that switches on the view id: refresh calls the registered
 * OnErrorReloadListener, if any, and the other button opens the system Wi-Fi settings screen.
 * OnLoadErrorListener is the separate show and hide callback pair that GNWebView calls to show or
 * hide such a panel.
 */
package com.evlador.browser.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.evlador.browser.R;

public class LoadErrorView extends FrameLayout {

    /**
     * Same action string as Settings.ACTION_WIFI_SETTINGS.
     */
    private static final String INTNET_WIFI_SETTINGS = "android.settings.WIFI_SETTINGS";

    private View                mView;
    private Button              mRefreshBtn;
    private Button              mCheckNetworkBtn;

    private OnErrorReloadListener      mReloadListener;

    private OnClickListener     mOnclickListener  = new OnClickListener() {

                                                      @Override
                                                      public void onClick(View v) {
                                                          int id = v.getId();
                                                          handleBtnClick(id);

                                                      }

                                                      private void handleBtnClick(int id) {
                                                          switch (id) {
                                                              case R.id.btn_refresh:
                                                                  // Without a registered listener, refresh does
                                                                  // nothing.
                                                                  if (mReloadListener != null) {
                                                                      mReloadListener.onReload();
                                                                  }
                                                                  break;
                                                              case R.id.btn_check_network:
                                                                  notifyShowNetworkDialog();
                                                                  break;
                                                              default:
                                                                  break;
                                                          }

                                                      }

                                                      private void notifyShowNetworkDialog() {
                                                          Intent wifiSettingsIntent = new Intent(INTNET_WIFI_SETTINGS);
                                                          // The intent is started from the context this view
                                                          // was created with, with no extra flags.
                                                          mContext.startActivity(wifiSettingsIntent);
                                                      }
                                                  };

    public LoadErrorView(Context context) {
        super(context);
        // Inflated without a parent and then added with MATCH_PARENT for both sides, so the panel
        // fills this frame.
        mView = LayoutInflater.from(context).inflate(R.layout.layout_loaderror, null);
        mRefreshBtn = (Button)mView.findViewById(R.id.btn_refresh);
        mCheckNetworkBtn = (Button)mView.findViewById(R.id.btn_check_network);
        mRefreshBtn.setOnClickListener(mOnclickListener);
        mCheckNetworkBtn.setOnClickListener(mOnclickListener);
        addView(mView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Never intercepts, so touches always reach the buttons.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        return false;
    }

    public OnErrorReloadListener getReloadListener() {
        return mReloadListener;
    }

    public void setOnReloadListener(OnErrorReloadListener reloadListener) {
        mReloadListener = reloadListener;
    }

    /**
     * Package-private, so only classes in this package can implement the reload callback.
     */
    interface OnErrorReloadListener {
        public void onReload();
    }


    /**
     * GNWebView calls showLoadErrorView for error codes of 400 and above, and calls
     * hideLoadErrorView when asked to hide the panel.
     */
    public interface OnLoadErrorListener {

        public void showLoadErrorView();

        public void hideLoadErrorView();

    }
}
