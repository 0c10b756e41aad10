/*
 * Turns taps and swipes on the push notifications posted by BrowserUmengPushService into analytics
 * reports and screen launches. For each broadcast with the service's action, it first reports the
 * raw message to UTrack as clicked or dismissed. It then reads the after_open extra and starts the
 * browser, one of four browser screens, or the browser on a URL. Every method works through the
 * fields set by init, so init must run first on each broadcast.
 */
package com.evlador.browser.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.evlador.browser.BrowserActivity;
import com.evlador.browser.activity.AddBookmarkActivity;
import com.evlador.browser.activity.AdvancedSettingPreference;
import com.evlador.browser.activity.DownloadActivity;
import com.evlador.browser.activity.FavoritesActivity;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class BrowserUmengPushRecever extends BroadcastReceiver {

    /**
     * Context, launch intent and incoming extras for the broadcast being handled; init resets them
     * on every matching broadcast.
     */
    private Context mContext;
    private Intent mIntent;
    private Bundle mBundle;
    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (BrowserUmengPushService.BROWSERUMENGPUSHSERVICEACTION.equals(intent.getAction())) {
            init(context, intent);
            String extraAction = mBundle.getString(BrowserUmengPushService.EXTRAACTION);
            String extraMessageStr = intent.getStringExtra(BrowserUmengPushService.EXTRAUMESSAGE);
            statisticsUmengPush(extraAction, extraMessageStr);
            openMethod(mBundle);
        }
    }

    private void init(Context context, Intent intent) {
        mContext = context;
        mIntent = new Intent();
        mBundle = intent.getExtras();
    }

    /**
     * The extra_umessage extra holds the raw push JSON, rebuilt into a UMessage so UTrack can
     * attribute the event. A malformed string ends in the catch blocks and only skips the report;
     * openMethod still runs afterwards.
     */
    private void statisticsUmengPush(String extraAction, String messageStr) {
        try {
            UMessage msg = new UMessage(new JSONObject(messageStr));
            if (BrowserUmengPushService.EXTRAACTIONDISMISS.equals(extraAction)) {
                UTrack.getInstance(mContext).trackMsgDismissed(msg);
            } else if (BrowserUmengPushService.EXTRAACTIONCLICK.equals(extraAction)) {
                UTrack.getInstance(mContext).trackMsgClick(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The three go methods compare after_open with different constants, so at most one of them
     * starts an activity. Dismiss broadcasts from the service carry no after_open extra, so they
     * are only counted.
     */
    private void openMethod(Bundle mBundle) {
        String after_open = mBundle.getString(BrowserUmengPushService.AFTEROPEN);
        String go_url = mBundle.getString(BrowserUmengPushService.GOURL);
        String go_activity = mBundle.getString(BrowserUmengPushService.GOACTIVITY);
        goApp(after_open);
        goActivity(after_open,go_activity);
        goUrl(after_open, go_url);
    }

    private void goApp(String after_open) {
        if (BrowserUmengPushService.GOAPP.equals(after_open)) {
            mIntent.setClass(mContext,BrowserActivity.class);
            setIntentFlags(mIntent);
            mContext.startActivity(mIntent);
        }
    }

    /**
     * go_activity holds a full class name sent by the service; a name outside the four known
     * screens falls back to the main browser activity.
     */
    private void goActivity(String after_open, String go_activity) {
        if (BrowserUmengPushService.GOACTIVITY.equals(after_open)) {
            if (BrowserUmengPushService.GOFAVORITES.equals(go_activity)) {
                mIntent.setClass(mContext, FavoritesActivity.class);
            } else if (BrowserUmengPushService.GOADDBOOKMARK.equals(go_activity)) {
                mIntent.setClass(mContext, AddBookmarkActivity.class);
            } else if (BrowserUmengPushService.GODOWNLOAD.equals(go_activity)) {
                mIntent.setClass(mContext, DownloadActivity.class);
            } else if (BrowserUmengPushService.GOADVANCEDSETTING.equals(go_activity)) {
                mIntent.setClass(mContext, AdvancedSettingPreference.class);
            }  else {
                mIntent.setClass(mContext,BrowserActivity.class);
            }
            setIntentFlags(mIntent);
            mContext.startActivity(mIntent);
        }
    }

    /**
     * The URL becomes the intent data for BrowserActivity and is parsed without checks.
     */
    private void goUrl(String after_open, String go_url) {
        if (BrowserUmengPushService.GOURL.equals(after_open)) {
            mIntent.setClass(mContext,BrowserActivity.class);
            setIntentFlags(mIntent);
            mIntent.setData(Uri.parse(go_url));
            mIntent.putExtra("from_search_widget", true);
            mContext.startActivity(mIntent);
        }
    }

    /**
     * A receiver context has no activity task, so Android requires FLAG_ACTIVITY_NEW_TASK to start
     * an activity from it; setFlags replaces any flags already set.
     */
    private void setIntentFlags(Intent mIntent) {
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

}
