package com.garrivo.project.t2g.activities;

/**
 * The audio recording handler abstract interface.
 * 
 */
public interface AudioRecordingHandlerT2G {
	/**
	 * Callbacks a recorder uses to report how a recording ended; implementers may be called off
	 * the UI thread, so UI work must be posted back.
	 */
	void onRecordSuccess();
    void onRecordingError();
    void onRecordSaveError();
}
