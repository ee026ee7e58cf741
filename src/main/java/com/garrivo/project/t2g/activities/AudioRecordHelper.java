/*
 * Wraps an AudioRecordingThread that records into the given file and forwards its success,
 * recording-error and save-error outcomes to the AudioRecordingHandlerT2G. FFT captures are
 * dropped, and nothing records until start is called.
 */
package com.garrivo.project.t2g.activities;

import com.mivolia.androidrecording.audio.AudioRecordingHandler;
import com.mivolia.androidrecording.audio.AudioRecordingThread;

/**
 * Records the microphone into a file and reports how it ended through AudioRecordingHandlerT2G.
 */
public class AudioRecordHelper {

	/**
	 * Created once per helper, so each helper can record only once.
	 */
	private final AudioRecordingThread recordingThread;

	public AudioRecordHelper(String fileName, final AudioRecordingHandlerT2G handler) {
		recordingThread = new AudioRecordingThread(fileName, new AudioRecordingHandler() {
			// Intentionally empty: this helper feeds no visualizer.
			public void onFftDataCapture(byte[] data) {
			}

			// These callbacks run on the recording thread, not the UI thread, so the handler must
			// pass any view work over to the UI thread itself.
			public void onRecordSuccess() {
				handler.onRecordSuccess();
			}

			public void onRecordingError() {
				handler.onRecordingError();
			}

			public void onRecordSaveError() {
				handler.onRecordSaveError();
			}
		});
	}

	/**
	 * Thread.start throws IllegalThreadStateException if called a second time.
	 */
	public void start() {
		recordingThread.start();
	}
}
