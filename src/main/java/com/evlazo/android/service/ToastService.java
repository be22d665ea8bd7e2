/*
 * Shows messages through one reused Toast with a custom layout, so a new message replaces the
 * previous view and cancelToast can hide whichever is showing. The first call records a centered
 * gravity and the Toast's own offsets and margins. Every call then reapplies those stored values
 * along with the requested duration before showing.
 */
package com.evlazo.android.service;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evlazo.android.R;

public class ToastService {
    /**
     * Created on the first showToast call with that call's context and reused afterwards; it is
     * null until then.
     */
    private Toast toast = null;
    /**
     * -1 means the defaults are not captured yet, and only this field is tested as that marker.
     */
    private int defaultToastGravity = -1;
    private int defaultToastYOffSet = -1;
    private int defaultToastXOffSet = -1;
    private float defaultToastHorizontalMargin = -1;
    private float defaultToastVerticalMargin = -1;

    public Toast showToast(Context context, String text, int duration){
        LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both branches inflate a fresh layout and set the text, but only the first creates the
        // Toast.
        if (toast == null){
            View layout = inflater.inflate(
                    R.layout.ui_toast_layout,null);
            TextView toastTv = (TextView)layout.findViewById(R.id.toast_text);
            toastTv.setText(text);
            toast = new Toast(context);
            toast.setView(layout);
        } else {
            View layout = inflater.inflate(
                    R.layout.ui_toast_layout,null);
                // set the text in the view
            TextView tv = (TextView)layout.findViewById(R.id.toast_text);
            tv.setText(text);
            toast.setView(layout);
        }
            //setting default values
            if (defaultToastGravity == -1) {
                defaultToastGravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                defaultToastXOffSet = toast.getXOffset();
                defaultToastYOffSet = toast.getYOffset();
                defaultToastHorizontalMargin = toast.getHorizontalMargin();
                defaultToastVerticalMargin = toast.getVerticalMargin();
            }
            return showToast (context, text, duration, defaultToastGravity, defaultToastXOffSet, defaultToastYOffSet, defaultToastHorizontalMargin, defaultToastVerticalMargin);
        }


    /**
     * Applies duration, position and margins to the shared toast and shows it. It needs the public
     * overload to have created the toast, and it does not use context or text.
     */
    private Toast showToast (Context context, String text, int duration, int gravity, int xOffset, int yOffset, float horizontalMargin, float verticalMargin){
        toast.setDuration(duration);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.setMargin(horizontalMargin, verticalMargin);
        toast.show();

        return toast;
    }

    /**
     * Does nothing before the first toast exists.
     */
    public void cancelToast(){
        if (toast != null){
            toast.cancel();
        }
    }
}
