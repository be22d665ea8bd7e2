/*
 * A collapsible on-screen log: addDebug appends lines to a text view inside a scroll view, posting
 * the append and a delayed scroll-to-bottom onto that view's UI message queue. A toggle button
 * hides or shows the scroll view and the email button together. The email button hands the whole
 * log text to a chooser for a plain-text send intent. Every view is looked up in onCreateView, so
 * addDebug and the click handlers rely on it having run first.
 */
package com.evlazo.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evlazo.android.R;

/**
 * Use the {@link DebugConsoleFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class DebugConsoleFragment extends BaseFragment {

    /**
     * Set only when the host activity implements the callback; otherwise it stays null.
     */
    private OnDebugConsoleFragmentInterface mListener;
    private TextView mConsoleTv;
    private Button mEmailButton, mShowHideButton;
    private ScrollView mScrollView;


    public static DebugConsoleFragment newInstance() {
        DebugConsoleFragment debugConsoleFragment = new DebugConsoleFragment();
        Bundle bundle = new Bundle();
        debugConsoleFragment.setArguments(bundle);
        return debugConsoleFragment;
    }

    public interface OnDebugConsoleFragmentInterface {
        public void OnDebugConsoleFragmentShowHide(boolean visible);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The instanceof check, unlike a bare cast, lets this fragment attach to any activity
        // without throwing.
        if (activity instanceof OnDebugConsoleFragmentInterface)
            mListener = (OnDebugConsoleFragmentInterface) activity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View rootView = inflater.inflate(
                R.layout.fragment_debug_console_fragment_container, container,
                false);

        mConsoleTv = (TextView) rootView.findViewById(R.id.fragmentDebugTextView);
        // Seed text; each addDebug call prefixes a newline, so the first logged entry lands on the
        // second line.
        mConsoleTv.setText("Init console...");

        mEmailButton = (Button) rootView.findViewById(R.id.fragmentDebugEmailButton);
        mEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("text/plain");
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{"console-log@mail.example"});
                email.putExtra(Intent.EXTRA_SUBJECT, "Android console log");
                // The message body is the full current log, seed line included.
                email.putExtra(Intent.EXTRA_TEXT, mConsoleTv.getText());

                // The chooser lets the user pick which app handles the send.
                startActivity(Intent.createChooser(email, ""));
            }
        });

        mShowHideButton = (Button) rootView.findViewById(R.id.showHideButton);
        mShowHideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scroll view's visibility is the only toggle state; GONE also frees its
                // layout space. The label shows the next action: "+" to expand, "-" to collapse.
                if (mScrollView.getVisibility() == View.VISIBLE) {
                    mScrollView.setVisibility(View.GONE);
                    mEmailButton.setVisibility(View.GONE);
                    mShowHideButton.setText("+");
                } else {
                    mScrollView.setVisibility(View.VISIBLE);
                    mEmailButton.setVisibility(View.VISIBLE);
                    mShowHideButton.setText("-");
                }

            }
        });

        // Assigned after the listeners are attached, which works because clicks can only arrive
        // once this view has been returned and shown.
        mScrollView = (ScrollView) rootView.findViewById(R.id.fragmentDebugScrollView);


        //setting fonts for view
        overrideFonts(getActivity(), rootView);

        return rootView;

    }

    /**
     * Can be called from a background thread because both steps are posted to the scroll view's UI
     * queue. It needs onCreateView to have run, since mScrollView and mConsoleTv are null before
     * then.
     */
    public void addDebug(final String text) {
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mConsoleTv.append("\n" + text);
            }
        });


        // The 150 ms delay lets the appended text be laid out first, so fullScroll reaches the new
        // bottom rather than the old one.
        mScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(View.FOCUS_DOWN);
            }
        }, 150);


    }


}
