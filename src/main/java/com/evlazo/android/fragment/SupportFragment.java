/*
 * Builds a support menu of up to three entries, phone, e-mail and web page, and passes a tapped
 * entry's value to the host's OnSupportFragmentListener. Each entry uses the active user's custom
 * value when it is non-null and non-empty, otherwise the matching string resource, and is left out
 * when that resource is empty too. The entry's id chooses the listener method and its stored item
 * string is passed on.
 */
package com.evlazo.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlazo.android.R;
import com.evlazo.android.adapter.SupportMenuAdapter;
import com.evlazo.android.fokusonlibrary.api.UserController;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.model.SupportMenuItem;

import java.util.ArrayList;

public class SupportFragment extends BaseFragment {
	private static final String TAG = SupportFragment.class.getSimpleName();

	/**
	 * Host callbacks, each getting the raw phone number, e-mail address or URL of the tapped
	 * entry.
	 */
	public interface OnSupportFragmentListener {
		public void onSupportPhone(final String phoneNumber);
		public void onSupportEmail(final String email);
		public void onSupportWebSite(final String url);
	}	
	
	private SupportMenuAdapter mAdapter;
	private ListView mListView;
	
	private OnSupportFragmentListener mListener;
	
	private TextView mTitle;
	private UserController mUserController;
	
	public SupportFragment() {
	};
	
	public static SupportFragment newInstance() {
		SupportFragment supportFragment = new SupportFragment();
        Bundle args = new Bundle();
        supportFragment.setArguments(args);
        return supportFragment;
    }	
	
    @Override
    public void onAttach(Activity activity) {
            super.onAttach(activity);
            // Fails at attach time with IllegalArgumentException when the host lacks the listener.
            if (activity instanceof OnSupportFragmentListener) {
                    mListener = (OnSupportFragmentListener)activity;
            } else {
                    throw new IllegalArgumentException(activity.toString() + " does not implement the callback interface");
            }
    }    
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    final View rootView = inflater.inflate(R.layout.fragment_support, container, false);

	    final ArrayList<SupportMenuItem> supportMenuItems = new ArrayList<SupportMenuItem>();
	    
	    mUserController = UserController.getInstance(getActivity());
	    
	    mTitle = (TextView)rootView.findViewById(R.id.supportTitle);
	    // An empty title resource hides the title view.
	    if (getString(R.string.fragment_support_title).equals("")) {
	    	mTitle.setVisibility(View.GONE);
	    }
	    
	    final User user = mUserController.getActiveUser();
	    
	    // Menu item ids: 1 = phone, 2 = e-mail, 3 = web page
	    if (user.getCustomSupportPhone()!=null && !user.getCustomSupportPhone().equals("")) {
		    // The label formats the number into a string resource, while the entry keeps the bare
		    // number for the listener.
		    supportMenuItems.add(new SupportMenuItem(getString(R.string.fragment_support_phone,user.getCustomSupportPhone()),R.drawable.ic_call_white_24dp,1,user.getCustomSupportPhone()));
	    } else {
	    	// When the resource is empty as well, no phone entry is added, so the list can hold
	    	// just e-mail and web, or nothing at all.
	    	if (!getString(R.string.help_phone).equals("")) supportMenuItems.add(new SupportMenuItem(getString(R.string.fragment_support_phone,getString(R.string.help_phone)),R.drawable.ic_call_white_24dp,1,getString(R.string.help_phone)));
	    }
	    
	    if (user.getCustomSupportEmail()!=null && !user.getCustomSupportEmail().equals("")) {
		    supportMenuItems.add(new SupportMenuItem(getString(R.string.fragment_support_email,user.getCustomSupportEmail()),R.drawable.ic_mail_outline_white_24dp,2,user.getCustomSupportEmail()));
	    } else {
	    	if (!getString(R.string.help_email).equals("")) supportMenuItems.add(new SupportMenuItem(getString(R.string.fragment_support_email,getString(R.string.help_email)),R.drawable.ic_mail_outline_white_24dp,2,getString(R.string.help_email)));
	    }
	    
	    if (user.getCustomSupportPageUrl()!=null && !user.getCustomSupportPageUrl().equals("")) {
		    // The web label carries no URL; the URL is kept only as the entry's item.
		    supportMenuItems.add(new SupportMenuItem(getString(R.string.fragment_support_weburl),R.drawable.ic_open_in_browser_white_24dp,3,user.getCustomSupportPageUrl()));
	    } else {
	    	if (!getString(R.string.help_link).equals("")) supportMenuItems.add(new SupportMenuItem(getString(R.string.fragment_support_weburl),R.drawable.ic_open_in_browser_white_24dp,3,getString(R.string.help_link)));
    	}
	    
	    mAdapter = new SupportMenuAdapter(supportMenuItems,getActivity());

	    mListView = (ListView)rootView.findViewById(R.id.supportListView);
	    mListView.setAdapter(mAdapter);
	    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override 
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dispatch uses the entry stored in the row's tag rather than the position, so the
				// adapter must set tag_support_menu on each row view.
				SupportMenuItem menuItem = (SupportMenuItem)view.getTag(R.id.tag_support_menu);
				switch (menuItem.getId())
				{
				case 1:
					mListener.onSupportPhone(menuItem.getItem());
					break;
					
				case 2:
					mListener.onSupportEmail(menuItem.getItem());
					break;
					
				case 3:
					mListener.onSupportWebSite(menuItem.getItem());
					break;
					
				// Any other id is ignored.
				default:
					break;
				}
			}
	    });
	    return rootView;
	}

}
