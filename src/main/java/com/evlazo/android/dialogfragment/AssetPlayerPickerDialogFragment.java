/*
 * Shows a non-cancelable dialog with a spinner of subtitle names, so the user can pick one or turn
 * subtitles off. newInstance copies the subtitle list and the preferred name into the argument
 * Bundle. onCreateDialog reads them back, puts a "none" entry ahead of the subtitles and
 * preselects the preferred one. On OK, the spinner position is mapped back to the list and passed
 * to the host activity, with null meaning no subtitles.
 */
package com.evlazo.android.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.evlazo.android.R;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerSubtitle;

import java.util.ArrayList;
import java.util.List;

public class AssetPlayerPickerDialogFragment extends DialogFragment {

	private static final String TAG = AssetPlayerPickerDialogFragment.class.getSimpleName();
	private static final String BUNDLE_KEY_SUBTITLES_LIST = "BUNDLE_KEY_SUBTITLE_LIST";
	private static final String BUNDLE_KEY_SUBTITLES_PREFERRED = "BUNLDE_KEY_SUBTITLE_PREFERRED";
	/**
	 * Kept as a field because the OK listener reads the selected position after onCreateDialog has
	 * returned.
	 */
	private Spinner mSubtitleSpinner;
	
	/**
	 * Implemented by the host activity, which receives the chosen subtitle, or null when the
	 * "none" entry is selected.
	 */
	public interface OnAssetPlayerPickerDialogListener {
		// Called when user chooses subtitles
		public void onAssetPlayerDialogClosed(FoMediaPlayerSubtitle fomediaPlayerSubtitle);

    }
	
	public static AssetPlayerPickerDialogFragment newInstance(List<FoMediaPlayerSubtitle> subtitles, String preferredSubtitles) {

		AssetPlayerPickerDialogFragment frag = new AssetPlayerPickerDialogFragment();
		Bundle args = new Bundle();
		
		// Copies into an ArrayList, which is Serializable, so putSerializable can store whatever
		// List type the caller passes.
		ArrayList<FoMediaPlayerSubtitle> foMediaPlayerSubtitleList = new ArrayList<FoMediaPlayerSubtitle>();
		
		for (FoMediaPlayerSubtitle item : subtitles) {
			foMediaPlayerSubtitleList.add(item);
		}
		
		// Add settings as dialog info
		args.putSerializable(BUNDLE_KEY_SUBTITLES_LIST, foMediaPlayerSubtitleList);
		args.putString(BUNDLE_KEY_SUBTITLES_PREFERRED, preferredSubtitles);
		
		frag.setArguments(args);
        return frag;
    }
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back presses and outside taps do not close the dialog, so it ends through OK or Cancel.
        setCancelable(false);
     
        // Get preferred subtitles from bundle
        String preferredSubtitles = getArguments().getString(BUNDLE_KEY_SUBTITLES_PREFERRED);
        
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_assetplayerpickerdialog, null);
        mSubtitleSpinner = (Spinner) view.findViewById(R.id.assetPlayerPickerSubtitlesSpinner);
        

        List<String> subtitleElements = new ArrayList<String>();
        
        final ArrayList<FoMediaPlayerSubtitle> foMediaPlayerSubtitleList = (ArrayList<FoMediaPlayerSubtitle>) getArguments().getSerializable(BUNDLE_KEY_SUBTITLES_LIST);
         
        // index is the position in foMediaPlayerSubtitleList. Spinner positions are one higher
        // because of the "none" entry at position 0, which stays chosen when no name matches.
        int index = 0;
        int matchingIndex = -1;
         
        // First spinner element should allow the user to disable subtitles
        subtitleElements.add(getString(R.string.mediaplayer_subtitles_none));
        
        // If several subtitles share the preferred name, the last one wins because matchingIndex
        // is overwritten. Example: with names English and Swedish and Swedish preferred,
        // matchingIndex is 1 and the spinner selection is 2. A null or unmatched preferred name
        // leaves -1, which selects 0, the none entry.
        for(FoMediaPlayerSubtitle item : foMediaPlayerSubtitleList) {
        	subtitleElements.add(item.getName());
        	
        	// Set correct spinner item if preferred subtitles are available
        	if (item.getName().equals(preferredSubtitles)) {
        		matchingIndex = index; 
        	}
        	index++;
        }
        
        
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, subtitleElements);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		mSubtitleSpinner.setAdapter(adapter);
		
		// Offset by one as we added a "Disable subtitles" item to the spinner
		mSubtitleSpinner.setSelection(matchingIndex+1);
      
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
			    .setPositiveButton(android.R.string.ok,
			    		new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
			        	if (getActivity() instanceof OnAssetPlayerPickerDialogListener) {
			        		
			    		    // Position 0 is the none entry and reports null. Any other position p
			    		    // maps to list element p - 1, undoing the offset added when the
			    		    // spinner was filled.
			    		    if (mSubtitleSpinner.getSelectedItemPosition() == 0) {
			    		    	((OnAssetPlayerPickerDialogListener)getActivity()).onAssetPlayerDialogClosed(null);	
			    		    } else {
			    		    	((OnAssetPlayerPickerDialogListener)getActivity()).onAssetPlayerDialogClosed(foMediaPlayerSubtitleList.get(mSubtitleSpinner.getSelectedItemPosition()-1));
			    		    }
			    		    
			        	} else {
			        		Log.d(TAG, "Parent activity is not an instance of OnAssetPlayerPickerDialogListener");
			        	}
			        }
			    }).setNegativeButton(getString(android.R.string.cancel),
						new DialogInterface.OnClickListener() {
						// Cancel sends no callback to the host activity; the builder's button just
						// closes the dialog.
						public void onClick(DialogInterface dialog, int whichButton) {
							// do nothing 
						}
						}
					).setTitle("Title");
			   
        
        dialog.setView(view);
	   
        return dialog.create();
    }
    
}
