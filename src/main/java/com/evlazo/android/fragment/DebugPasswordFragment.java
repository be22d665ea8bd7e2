/*
 * Gates access to debug settings. The OK button compares the typed text with a fixed constant,
 * ignoring case. A match reports true to the host activity, while a mismatch only shows a toast
 * and leaves the fragment in place. Cancel reports false through the same callback, and the host
 * must implement the listener or attaching fails.
 */
package com.evlazo.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evlazo.android.R;
import com.evlazo.android.service.ToastService;

/**
 * Use the {@link DebugPasswordFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class DebugPasswordFragment extends BaseFragment {

    public static DebugPasswordFragment newInstance() {
        DebugPasswordFragment debugPasswordFragment = new DebugPasswordFragment();
        return debugPasswordFragment;
    }

    /**
     * Compared with equalsIgnoreCase, so any mix of upper and lower case in the entry is accepted.
     */
    private static final String PASSWORD = "DEBUG_PASSWORD_PLACEHOLDER";
    private Button mOkBtn, mCancelBtn;
    private EditText mPasswordEt;
    private OnDebugPasswordFragmentListener mListener;
    private ToastService mToastService;

    /**
     * The host gets true only after a matching entry and false only on cancel; a wrong entry never
     * reaches it.
     */
    public interface OnDebugPasswordFragmentListener {
        public void onDebugPasswordEntered(boolean isPasswordCorrect);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnDebugPasswordFragmentListener){
            mListener = (OnDebugPasswordFragmentListener) activity;
        } else {
            // Failing at attach time guarantees mListener is non-null inside both click handlers.
            throw new IllegalArgumentException(activity.toString() + " does not implement the callback interface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View rootView = inflater.inflate(
                R.layout.fragment_debug_password, container,
                false);

        mOkBtn = (Button) rootView.findViewById(R.id.debugSettingBtnOk);
        mCancelBtn = (Button) rootView.findViewById(R.id.debugSettingBtnCancel);
        mPasswordEt = (EditText) rootView.findViewById(R.id.debugSettingPassword);

        // A fresh toast helper is created each time the view is built.
        mToastService = new ToastService();

        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is not trimmed, so leading or trailing spaces make the comparison fail.
                if (mPasswordEt.getText().toString().equalsIgnoreCase(PASSWORD)) {
                    mListener.onDebugPasswordEntered(true);
                } else {
                    // The fragment stays open so the user can retry.
                    mToastService.showToast(getActivity(), "Wrong password", Toast.LENGTH_SHORT);
                }
            }
        });

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onDebugPasswordEntered(false);
            }
        });


        return rootView;


    }
}
