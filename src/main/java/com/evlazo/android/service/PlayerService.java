/*
 * Turns a media player error into user-facing text. The text starts with a localized message
 * chosen by the kind of error. A blank line follows, then the error name and the raw description
 * in parentheses.
 */
package com.evlazo.android.service;

import android.content.Context;

import com.evlazo.android.R;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerError;

public class PlayerService {

    public PlayerService() {
    }

    /**
     * Example: IO_EXCEPTION with description "read failed" gives the io-exception string, two
     * newlines, then "(IO_EXCEPTION:  read failed)" with two spaces after the colon. A null
     * description appears as "null".
     */
    public String getPlayerErrorDescription(Context context, FoMediaPlayerError error, String description) {
        // Fallback for any enum value not listed below: only the unknown-error text, with no
        // details. A null error throws NullPointerException at the switch.
        String errorDescription = context.getString(R.string.mediaplayer_unknown_error);
        switch (error) {

            case STREAMING_FORMAT_ERROR:
                // Every listed case builds the same suffix and differs only in which resource
                // string comes first.
                errorDescription = context.getString(R.string.mediaplayer_streamingformat_error) + "\n\n(" + error + ":  " + description + ")";
                break;
            case INITIALIZING_FAILED:
                errorDescription = context.getString(R.string.mediaplayer_initializing_failed) + "\n\n(" + error + ":  " + description + ")";
                break;
            case INTERNAL:
                errorDescription = context.getString(R.string.mediaplayer_internal_error) + "\n\n(" + error + ":  " + description + ")";
                break;

            case IO_EXCEPTION:
                errorDescription = context.getString(R.string.mediaplayer_io_exception) + "\n\n(" + error + ":  " + description + ")";
                break;

            case MISSING_PLAYER_SUPPORT:
                errorDescription = context.getString(R.string.mediaplayer_missing_player_support) + "\n\n(" + error + ":  " + description + ")";
                break;

            // Uses the same text as the fallback, but unlike the fallback it appends the details.
            case UNKNOWN:
                errorDescription = context.getString(R.string.mediaplayer_unknown_error) + "\n\n(" + error + ":  " + description + ")";
                break;

            case ENCRYPTION_ERROR:
                errorDescription = context.getString(R.string.mediaplayer_encryption_error) + "\n\n(" + error + ":  " + description + ")";
                break;

            case ENCRYPTION_ERROR_IO_EXCEPTION:
                errorDescription = context.getString(R.string.mediaplayer_encryption_io_error) + "\n\n(" + error + ":  " + description + ")";
                break;

            case TIMEOUT_EXCEPTION:
                errorDescription = context.getString(R.string.mediaplayer_timeout_exception) + "\n\n(" + error + ":  " + description + ")";
                break;
        }
        return errorDescription;
    }
}
