package com.evlazo.android.fokusonlibrary.access.model;

import com.evlazo.android.fokusonlibrary.model.Recording;

/**
 * Deletes a network recording (DELETE, nothing sent). Both values are only carried along to the
 * success listener, which removes the local row unless that was done right away.
 */
public class HttpRecordingDeleteRequest extends HttpBaseRequest {

    private boolean deleteImmediately;
    private Recording recording;

    public boolean isDeleteImmediately() {
        return deleteImmediately;
    }

    public void setDeleteImmediately(boolean deleteImmediately) {
        this.deleteImmediately = deleteImmediately;
    }

    public Recording getRecording() {
        return recording;
    }

    public void setRecording(Recording recording) {
        this.recording = recording;
    }
}
