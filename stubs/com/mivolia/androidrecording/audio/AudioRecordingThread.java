/*
 * Stand-in for the outside recording library com.mivolia.androidrecording, which no registry
 * serves: written from its callers in this project, with only the members they use.
 */
package com.mivolia.androidrecording.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;
import org.apache.commons.math3.transform.TransformType;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone (44.1 kHz, 16-bit mono) into a file as raw little-endian PCM and hands
 * the FFT of each buffer to the handler, in the byte layout of android.media.audiofx.Visualizer.
 */
public class AudioRecordingThread extends Thread {

	private static final int SAMPLE_RATE = 44100;
	private static final int FFT_SIZE = 1024;

	private final String fileName;
	private final AudioRecordingHandler handler;
	private volatile boolean isRecording = true;

	public AudioRecordingThread(String fileName, AudioRecordingHandler handler) {
		this.fileName = fileName;
		this.handler = handler;
	}

	@Override
	public void run() {
		FileOutputStream out;
		try {
			out = new FileOutputStream(fileName);
		} catch (IOException e) {
			handler.onRecordSaveError();
			return;
		}
		int bufferSize = Math.max(FFT_SIZE * 2, AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
		AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		try {
			if (record.getState() != AudioRecord.STATE_INITIALIZED) {
				throw new IllegalStateException("microphone not available");
			}
			record.startRecording();
		} catch (RuntimeException e) {
			record.release();
			closeQuietly(out);
			handler.onRecordingError();
			return;
		}
		short[] samples = new short[FFT_SIZE];
		byte[] bytes = new byte[FFT_SIZE * 2];
		try {
			while (isRecording) {
				int count = record.read(samples, 0, FFT_SIZE);
				if (count < 0) {
					handler.onRecordingError();
					return;
				}
				for (int i = 0; i < count; i++) {
					bytes[2 * i] = (byte) samples[i];
					bytes[2 * i + 1] = (byte) (samples[i] >> 8);
				}
				out.write(bytes, 0, count * 2);
				handler.onFftDataCapture(fft(samples, count));
			}
			out.close();
			handler.onRecordSuccess();
		} catch (IOException e) {
			handler.onRecordSaveError();
		} finally {
			record.stop();
			record.release();
			closeQuietly(out);
		}
	}

	/**
	 * Ends the recording and waits until the file is written out.
	 */
	public void stopRecording() {
		isRecording = false;
		try {
			join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Visualizer's layout: [0] the DC term, [1] the Nyquist term, then the real and imaginary parts
	 * of bins 1 to n/2-1; a full-scale sine gives a magnitude of about 127 in its bin.
	 */
	private static byte[] fft(short[] samples, int count) {
		double[] input = new double[FFT_SIZE];
		for (int i = 0; i < count; i++) {
			input[i] = samples[i];
		}
		Complex[] bins = new FastFourierTransformer(DftNormalization.STANDARD)
				.transform(input, TransformType.FORWARD);
		double scale = FFT_SIZE / 2 * 256.0;
		byte[] fft = new byte[FFT_SIZE];
		fft[0] = toByte(bins[0].getReal() / scale);
		fft[1] = toByte(bins[FFT_SIZE / 2].getReal() / scale);
		for (int k = 1; k < FFT_SIZE / 2; k++) {
			fft[2 * k] = toByte(bins[k].getReal() / scale);
			fft[2 * k + 1] = toByte(bins[k].getImaginary() / scale);
		}
		return fft;
	}

	private static byte toByte(double value) {
		return (byte) Math.max(-128, Math.min(127, Math.round(value)));
	}

	private static void closeQuietly(FileOutputStream out) {
		try {
			out.close();
		} catch (IOException e) {
		}
	}
}
