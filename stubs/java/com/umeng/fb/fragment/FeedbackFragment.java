// Stand-in for the Umeng feedback SDK's com.umeng.fb.fragment.FeedbackFragment: a text box and a send button;
// sent messages of the conversation are kept locally (no network) and listed above the box.
package com.umeng.fb.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FeedbackFragment extends Fragment {
    private static final String ARG_ID = "conversation_id";
    private TextView mMessages;
    private EditText mInput;

    public static FeedbackFragment newInstance(String conversationId) {
        FeedbackFragment fragment = new FeedbackFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ID, conversationId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        mMessages = new TextView(context);
        mInput = new EditText(context);
        Button send = new Button(context);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        root.addView(mMessages);
        root.addView(mInput);
        root.addView(send);
        mMessages.setText(prefs().getString(key(), ""));
        return root;
    }

    /**
     * Sending only appends the trimmed text to one newline-joined string in the umeng_feedback
     * preferences under the conversation id; no developer reply ever appears, while the SDK's
     * fragment syncs the conversation and shows replies.
     */
    private void send() {
        String text = mInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        String all = prefs().getString(key(), "");
        all = all.isEmpty() ? text : all + "\n" + text;
        prefs().edit().putString(key(), all).apply();
        mMessages.setText(all);
        mInput.setText("");
    }

    private SharedPreferences prefs() {
        return getActivity().getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
    }

    private String key() {
        return "messages_" + getArguments().getString(ARG_ID);
    }
}
