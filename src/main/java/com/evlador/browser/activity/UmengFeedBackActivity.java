/*
 * Hosts the Umeng feedback fragment for a conversation id taken from the launch intent, in a
 * window without a title. A shared click handler maps the back view to finishing and the help view
 * to opening UmengFeedHelpActivity, and the action bar's home item finishes too.
 */
package com.evlador.browser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.evlador.browser.R;
import com.umeng.fb.fragment.FeedbackFragment;

public class UmengFeedBackActivity  extends FragmentActivity {
    private FeedbackFragment mFeedbackFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.umeng_activity_main);
        // Adds the fragment only on first creation; after recreation the fragment manager restores
        // the existing one, and adding again would duplicate it.
        if (savedInstanceState == null) {
            String conversation_id = getIntent().getStringExtra("conversation_id");
            mFeedbackFragment = FeedbackFragment.newInstance(conversation_id);
            getSupportFragmentManager().beginTransaction().add(R.id.container, mFeedbackFragment).commit();
        }
    }
    
    /**
     * Dispatches on the clicked view's id; ids other than back and fb_help are ignored.
     */
    public void onPrefImageClick(View clickedView) {
        switch (clickedView.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.fb_help:
                skipToFeedHelpPage();                            
                break;
            default:
                break;
        }
    }

    private void skipToFeedHelpPage() {
          Intent intent =  new Intent(this,UmengFeedHelpActivity.class);
          startActivity(intent);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home item closes the activity; other items go to the default handling.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
