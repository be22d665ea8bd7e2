/*
 * Lets the user request a password reset by email. A click on the resend button checks the text
 * locally, asks UserController to send the request, and swaps the button for a progress bar. The
 * result arrives in onForgotPasswordResend, which shows a toast, asks the activity to close the
 * screen on success, and brings the button back. The fragment registers with UserController in
 * onResume and unregisters in onPause, so it listens only while resumed. The back button also asks
 * the activity to close the screen, through the same onPasswordResendClose callback.
 */
package com.evlazo.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evlazo.android.R;
import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.api.UserController;
import com.evlazo.android.service.ToastService;

public class ForgotPasswordFragment extends BaseFragment implements UserController.OnForgotPasswordListener {

    public static final String TAG = ForgotPasswordFragment.class.getSimpleName();
    /**
     * Widget instances
     */
    private Button mResendButton;
    private ProgressBar mLoadingProgressBar;
    private EditText mUsernameEt;
    private View mRootView;
    /**
     * Null when the activity does not implement OnForgotPasswordListener; close requests from
     * success and the back button are then dropped.
     */
    private OnForgotPasswordListener mListener;
    private UserController mUserController;
    private ToastService mToastService;

    public interface OnForgotPasswordListener {
        public void onPasswordResendClose();
    }

    /**
     * The arguments Bundle is empty; nothing is read back from it.
     */
    public static ForgotPasswordFragment newInstance() {
        ForgotPasswordFragment forgotPasswordFragment = new ForgotPasswordFragment();
        Bundle bundle = new Bundle();

        forgotPasswordFragment.setArguments(bundle);
        return forgotPasswordFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnForgotPasswordListener) {
            mListener = (OnForgotPasswordListener) activity;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetched on every resume and used by the resend click, so requests are made only through
        // the controller registered here.
        mUserController = UserController.getInstance(getActivity());

        // Listen for network response
        mUserController.registerOnForgotPasswordListener(this);
    }

    /**
     * Unregisters first, then resets the loading view, so returning to the screen shows the resend
     * button again even if a request was still pending.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Stop listen for network response
        mUserController.unRegisterOnForgotPasswordListener();

        // Set View
        setLoadingView(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_forgot_password, container, false);

        mToastService = new ToastService();

        // Find views
        mUsernameEt = (EditText) mRootView.findViewById(R.id.usernameEt);

        // Set fonts
        overrideFonts(getActivity(), mRootView);

        mLoadingProgressBar = (ProgressBar) mRootView.findViewById(R.id.forgotPasswordProgressbar);

        // Get widgets
        mResendButton = (Button) mRootView.findViewById(R.id.forgotPasswordResendButton);

        // Setup listener for the resend button
        if (mResendButton != null) {
            mResendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The raw field text is used without trimming.
                    final String email = mUsernameEt.getText().toString();

                    // For example, "a@b" passes and the request is sent, while "ab" only shows the
                    // invalid-username toast.
                    if (validateEmail(email)) {
                        // The reply is not returned here; it comes back through
                        // onForgotPasswordResend.
                        mUserController.forgotPassword(email);

                        // Set loadinge view
                        setLoadingView(true);

                    } else {
                        mToastService.showToast(getActivity(), getString(R.string.forgotpassword_sending_invalid_username), Toast.LENGTH_SHORT);
                    }
                }
            });
        }

        // Setup listener for the back button
        Button backButton = (Button) mRootView.findViewById(R.id.forgotPasswordBackButton);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onPasswordResendClose();
                    }
                }
            });
        }

        // Deactivate loading view
        setLoadingView(false);

        return mRootView;
    }

    /**
     * A minimal check: non-null, non-empty and containing '@'. "@" alone passes, and
     * "user.example" fails.
     */
    private boolean validateEmail(String email) {
        return email != null && email.length() > 0 && email.contains("@");
    }

    /**
     * INVISIBLE rather than GONE keeps each view's layout space, so swapping the button and
     * progress bar does not shift the screen. Both fields must already be looked up, which
     * onCreateView does before its own call.
     */
    private void setLoadingView(boolean enabled) {
        if (enabled) {
            mLoadingProgressBar.setVisibility(View.VISIBLE);
            mResendButton.setVisibility(View.INVISIBLE);
        } else {
            mLoadingProgressBar.setVisibility(View.INVISIBLE);
            mResendButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * SUCCESS shows a success toast and asks the activity to close. BAD_REQUEST_ERROR with a
     * non-empty email names that email in the toast. An empty email, or any other status, gets the
     * generic failure toast.
     */
    @Override
    public void onForgotPasswordResend(NetworkStatus networkStatus, String email) {
        if (networkStatus == NetworkStatus.SUCCESS) {
            mToastService.showToast(getActivity(), getString(R.string.forgotpassword_sending_success), Toast.LENGTH_SHORT);

            // Go back to login
            if (mListener != null) {
                mListener.onPasswordResendClose();
            }

        } else {
            // Check if we should tell what the wrong email is....
            if (networkStatus == NetworkStatus.BAD_REQUEST_ERROR) {
                // Uses the email from the callback, not the text field, to decide whether it can
                // be named.
                if (email.equals("")) {
                    mToastService.showToast(getActivity(), getString(R.string.forgotpassword_sending_failed), Toast.LENGTH_SHORT);
                } else {
                    mToastService.showToast(getActivity(), getString(R.string.forgotpassword_sending_unknown_username, email), Toast.LENGTH_SHORT);
                }
            } else {
                mToastService.showToast(getActivity(), getString(R.string.forgotpassword_sending_failed), Toast.LENGTH_SHORT);
            }
        }

        // Runs for every outcome, so the resend button is always available again after a reply.
        setLoadingView(false);
    }
}
