/*
 * Stand-in for the outside recording library com.mivolia.androidrecording, which no registry
 * serves: written from its callers in this project, with only the members they use.
 */
package com.mivolia.androidrecording.audio;

/**
 * Receives what AudioRecordingThread captures and how the recording ended; called on the
 * recording thread.
 */
public interface AudioRecordingHandler {
	void onFftDataCapture(byte[] data);

	void onRecordSuccess();

	void onRecordingError();

	void onRecordSaveError();
}
