/*
 * Shows a contact page with two buttons: one opens the Umeng feedback screen, and the other copies
 * a fixed string to the clipboard and marks itself as copied. A new FeedbackAgent is created and
 * synced each time the view is built. onResume and onPause report the page's start and end to
 * Umeng analytics under one name, so the pair stays matched.
 */
package com.milevex.app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.milevex.app.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

public class FeedBackFragment extends Fragment{
    private FeedbackAgent agent;

    public FeedBackFragment() {
    }
    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so the root element's layout_ attributes are not resolved
        // against container.
        View rootView = inflater.inflate(R.layout.fragment_feedback, null);
        agent = new FeedbackAgent(getActivity());
        agent.sync();

        Button mFeedback = (Button)rootView.findViewById(R.id.feedback);
        mFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at click time, so it uses the agent created by the most recent
                // onCreateView.
                agent.startFeedbackActivity();
            }
        });

        final Button mCopy = (Button)rootView.findViewById(R.id.button_copy);
        mCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The copied look and text stay for the life of this view; nothing here resets
                // them.
                mCopy.setBackgroundResource(R.drawable.green_button_downloading);
                mCopy.setText("已复制");
                // Copies this fixed literal, not any text shown in the layout.
                setClipBoard("123456789");
                Toast.makeText(getActivity(), R.string.contact_copy_already, Toast.LENGTH_SHORT).show();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one in onPageEnd so analytics pairs the start and end
        // events.
        MobclickAgent.onPageStart("FeedBackFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FeedBackFragment");
    }

    /**
     * Copies the given text; the clip label is always the literal "label". API 11 and later use
     * the content clipboard, and older versions use the text clipboard.
     */
    public void setClipBoard(String text){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", text);
            clipboard.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        }
    }
}
