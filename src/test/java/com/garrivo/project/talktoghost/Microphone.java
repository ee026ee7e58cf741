package com.garrivo.project.talktoghost;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The host's microphone: a tone of the set amplitude (0 is silence), delivered at the real rate.
 */
class Microphone implements ShadowAudioRecord.AudioRecordSource {

	/**
	 * volatile because a test changes it while the recording thread reads.
	 */
	volatile int amplitude;

	static Microphone install(int amplitude) {
		Microphone microphone = new Microphone();
		microphone.amplitude = amplitude;
		ShadowAudioRecord.setSourceProvider(record -> microphone);
		return microphone;
	}

	@Override
	public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
		try {
			// Sleeps as long as size samples last at 44.1 kHz: 1024 samples take 23 ms.
			Thread.sleep(size * 1000L / 44100);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		for (int i = 0; i < size; i++) {
			// Each buffer restarts at phase zero, so its first sample is 0.
			data[offset + i] = (short) (amplitude * Math.sin(2 * Math.PI * 1000 * i / 44100.0));
		}
		return size;
	}
}
