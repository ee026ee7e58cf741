/*
 * Shows a launch screen and, when its button is pressed, swaps to the scanner layout and starts
 * everything together: a negative-effect camera preview on a SurfaceView, an audio recording
 * thread whose FFT data feeds a bar-graph visualizer, and three timers. One timer picks a random
 * status message every 7 s, one copies it into a text view every 10 s, and one moves a location
 * marker and plays a random voice clip every 25 s. Timer and recorder callbacks run off the UI
 * thread and post view work with runOnUiThread. SurfaceHolder callbacks open and release the
 * camera, and onDestroy stops recording, the timers and the player.
 */
package com.garrivo.project.talktoghost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivolia.androidrecording.audio.AudioRecordingHandler;
import com.mivolia.androidrecording.audio.AudioRecordingThread;
import com.mivolia.androidrecording.visualizer.VisualizerView;
import com.mivolia.androidrecording.visualizer.renderer.BarGraphRenderer;
import com.garrivo.project.t2g.activities.AudioRecordHelper;
import com.garrivo.project.t2g.activities.AudioRecordingHandlerT2G;
import com.garrivo.project.t2g.activities.StartCreepyActivity;
import com.garrivo.project.t2g.activities.T2GConstants;
import com.garrivo.project.utils.NotificationUtils;
import com.garrivo.project.utils.StorageUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * This class initializes essential components of Application/Activity
 */

public class MainActivity extends Activity implements SurfaceHolder.Callback {

	private TextView statusMessage;
	private Camera camera;
	private SurfaceHolder surfaceHolder;
	private SurfaceView surfaceView;
	/**
	 * Kept as a field so anonymous listeners and runnables can reach the activity, since inside
	 * them this refers to the listener.
	 */
	private Context context = this;
	private Parameters mParameters;
	private ImageView flashLight;
	private ImageView takePicture;
	private ImageView switchCamera;
	private ImageView recordAudio;
	private boolean startRecording;
	private String fileName;
	private VisualizerView visualizerView;
	private boolean flashLightStatus = false;
	/**
	 * Index into T2GConstants.cameraModes; starts at 0 and wraps in the switchCamera listener.
	 */
	private Integer cameraFilterIndex = 0;
	private RelativeLayout surfaceViewLayout;
	private Button launchScanner;
	private ImageView menuActivity;
	private boolean isFlashLight = false;
	private AudioRecordingThread recordingThread;
	private AudioRecordHelper recordinghelper;
	private Random random = new Random();
	/**
	 * Counts location timer ticks; it is reset to 0 whenever it reaches 1, so a new marker
	 * position is chosen on every tick.
	 */
	private Integer counter = 0;
	/**
	 * Last marker position in pixels, kept between ticks.
	 */
	private int ranIndexX,ranIndexY;
	private int displayWidth,displayHeight;
	private ImageView locationCheck;
	/**
	 * One player reused for every clip; it is reset before each new data source and released in
	 * onDestroy.
	 */
	private MediaPlayer mp = new MediaPlayer();
	/**
	 * Created only by startRecording and initScanning, so all three stay null until the launch
	 * button is pressed.
	 */
	private Timer timer, status, locationScan;
	

	/**
	 * Only shows the launch screen; the camera, recording and timers wait for the button, so none
	 * of them start before the user asks.
	 */
	protected void onCreate(final Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.init_layout);
		launchScanner = findViewById(R.id.launchScanner);
		launchScanner.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				// The layout must be swapped first because launchActivity looks up views that
				// exist only in activity_main.
				setContentView(R.layout.activity_main);
				launchActivity();
			}
			
		});
		
		
		}
	
	/**
	 * Wires up the scanner screen; order matters: visualizerView must be found before
	 * setupVisualizer, statusMessage before the status timer reads into it, and the marker image
	 * must be added before initScanning looks it up by id.
	 */
	private void launchActivity(){
		
		// Keeps the screen awake for the whole scan.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		surfaceView = findViewById(R.id.surfaceView);
		statusMessage = findViewById(R.id.statusMessage);
		isFlashLight = context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH);
		// The same name is later handed to the recording thread in startRecording.
		fileName = StorageUtils.getFileName(true);
		flashLight = findViewById(R.id.flashLight);
		menuActivity = findViewById(R.id.menuActivity);
		switchCamera = findViewById(R.id.switchCamera);
		visualizerView = findViewById(R.id.visualizerView);
		surfaceViewLayout = findViewById(R.id.surfaceViewLayout);
		
		surfaceHolder = surfaceView.getHolder();
		// Registers this activity so surfaceCreated, surfaceChanged and surfaceDestroyed manage
		// the camera.
		surfaceHolder.addCallback(this);
		// Camera preview surfaces needed this type on old Android versions; newer versions set it
		// themselves.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// Marker built in code at 150x150 px and given T2GConstants.locationID so initScanning can
		// find it again with findViewById.
		ImageView image = new ImageView(this);
		image.setImageResource(R.drawable.ic_action_location_searching);		
		final LinearLayout.LayoutParams lparams =  new LinearLayout.LayoutParams(150, 150);
		image.setLayoutParams(lparams);
		image.setId(T2GConstants.locationID);
		surfaceViewLayout.addView(image);
		
		
		flashLight.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Taps are ignored on devices without a camera flash.
				if (isFlashLight)
					toggleFlashLight();
			}
		});

		switchCamera.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Cycles 0, 1, 2, 3, 0: from 3 the increment gives 4, which resets to 0, so get()
				// stays inside the four-entry list.
				cameraFilterIndex += 1;
				if (cameraFilterIndex == 4) {
					cameraFilterIndex = 0;
				}
				surfaceView.setBackgroundColor(T2GConstants.cameraModes
						.get(cameraFilterIndex));
			}
		});

		menuActivity.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, MenuActivity.class);
				startActivity(intent);
			}
		});

		// Attaches the renderer before startRecording begins delivering FFT data.
		setupVisualizer();
		startRecording();
		initScanning();
	}

	private void startRecordingAudio() {
		recordinghelper = new AudioRecordHelper(fileName,
				new AudioRecordingHandlerT2G() {
					public void onRecordSuccess() {

					}

					@Override
					public void onRecordingError() {
						runOnUiThread(new Runnable() {
							public void run() {
								recordStop();
								NotificationUtils.showInfoDialog(context,
										getString(R.string.recordingError));
							}
						});
					}

					@Override
					public void onRecordSaveError() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								recordStop();
								NotificationUtils.showInfoDialog(context,
										getString(R.string.saveRecordError));
							}
						});
					}
				});

		recordinghelper.start();

	}

	/**
	 * Can be called repeatedly: stopRecording does nothing once recordingThread is null.
	 */
	private void recordStop() {
		stopRecording();
		startRecording = true;
	}
	
	private void stopRecording() {
		if (recordingThread != null) {
			recordingThread.stopRecording();
			// Nulled so a second stop, such as onBackPressed followed by onDestroy, skips the
			// thread.
			recordingThread = null;
		}
	}
	
	/**
	 * Reads the screen size once, then every 25 s, first after 25 s, moves the marker and plays a
	 * random voice clip.
	 */
	private void initScanning(){
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		displayHeight = displaymetrics.heightPixels;
		displayWidth = displaymetrics.widthPixels;		
		locationCheck = findViewById(T2GConstants.locationID);
		locationScan = new Timer();
		locationScan.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run(){
				// The TimerTask runs on the Timer's own thread, so view changes and the
				// MediaPlayer calls are posted to the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						if(counter == 1)
							counter = 0;
						if(counter == 0){
							// Random X in [150, width-150]: nextInt(n) yields 0..n-1, so
							// nextInt(width-300+1)+150 covers both ends; a width of 1080 gives
							// nextInt(781)+150, i.e. 150..930. The width must be at least 300 px,
							// or nextInt gets a non-positive bound and throws.
							ranIndexX = random.nextInt((displayWidth-150 - 150) + 1) + 150;
							// Same scheme for Y in [200, height-200], which needs a height of at
							// least 400 px.
							ranIndexY = random.nextInt((displayHeight-200 - 200) + 1) + 200;							
						}							
						locationCheck.setX(ranIndexX);
						locationCheck.setY(ranIndexY);
						try {
							// AssetManager.openFd throws IOException for an asset stored
							// compressed, which lands in the catch below.
							AssetFileDescriptor afd = getAssets().openFd(T2GConstants.ghostVoices[random.nextInt(T2GConstants.ghostVoices.length)]);
							// reset returns the player to the idle state, where setDataSource is
							// allowed again after the previous clip.
							mp.reset();
							mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
							// MediaPlayer allows the caller to close the descriptor as soon as
							// setDataSource returns.
							afd.close();
							mp.prepare();
							mp.start();
						} catch (IllegalArgumentException | IllegalStateException | IOException e) {
							e.printStackTrace();
						}
						counter++;
					}
				});
			}
		}, 25000, 25000);				
		
	}

	/**
	 * Does nothing when surfaceCreated could not open the camera and read mParameters.
	 */
	private void toggleFlashLight() {
		if (camera == null) {
			return;
		}
		// Flips between torch and off; each branch swaps the icon, pushes the parameters and
		// restarts the preview.
		if (!flashLightStatus) {
			flashLightStatus = true;
			flashLight.setImageResource(R.drawable.ic_action_flash_off);
			mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(mParameters);
			camera.startPreview();
		} else {
			flashLightStatus = false;
			flashLight.setImageResource(R.drawable.ic_action_flash_on);
			mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(mParameters);
			camera.startPreview();
		}
	}

	/**
	 * Nulling the field makes the FFT callback's null check drop any data still queued for the UI
	 * thread after release.
	 */
	private void releaseVisualizer() {
		if (visualizerView != null) {
			visualizerView.release();
		}
		visualizerView = null;
	}

	private void setupVisualizer() {
		Paint paint = new Paint();
		paint.setStrokeWidth(5f);
		paint.setAntiAlias(true);
		paint.setColor(Color.argb(200, 238, 255, 0));
		BarGraphRenderer barGraphRendererBottom = new BarGraphRenderer(2,
				paint, false);
		visualizerView.addRenderer(barGraphRendererBottom);
	}

	/**
	 * Starts the two status-message timers and the audio recording thread.
	 */
	private void startRecording() {
		StartCreepyActivity creepyTask = new StartCreepyActivity();		
		timer = new Timer();
		// Picks a message at once and then 7 s after each previous run.
		timer.schedule(creepyTask, 0, 7000);
		
		status = new Timer();
		// Copies the latest message every 10 s; as the periods differ, some picks are never shown:
		// picks at 14 s and 21 s, displays at 20 s and 30 s, so the 21 s pick is overwritten at 28
		// s. The first display at 0 s may show the empty initial value.
		status.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run(){
				runOnUiThread(new Runnable() {
					public void run() {
						statusMessage.setText(StartCreepyActivity.getActivityStatusMessage());
					}
				});
			}
		}, 0, 10000);
		
		
		
		recordingThread = new AudioRecordingThread(fileName,
				new AudioRecordingHandler() {
					// Called on the recording thread; the byte array is passed to the UI thread
					// and drawn later.
					public void onFftDataCapture(final byte[] data) {
						runOnUiThread(new Runnable() {
							public void run() {
								if (visualizerView != null) {
									visualizerView.updateVisualizerFFT(data);
								}
							}
						});
					}

					public void onRecordSuccess() {

					}

					// Dialogs must be shown on the UI thread, hence runOnUiThread in both error
					// callbacks.
					public void onRecordingError() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								NotificationUtils.showInfoDialog(context,
										getString(R.string.recordingError));
							}
						});
					}

					public void onRecordSaveError() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								NotificationUtils.showInfoDialog(context,
										getString(R.string.saveRecordError));
							}
						});
					}
				});
		recordingThread.start();
	}

	/**
	 * Restarts the preview on the current surface. If the camera failed to open it is null, both
	 * calls throw, and the empty catches make this do nothing.
	 */
	public void refreshCamera() {
		// Without a surface there is nothing to preview onto.
		if (surfaceHolder.getSurface() == null) {
			return;
		}
		try {
			// stopPreview may fail, for example when no preview is running; that is ignored so the
			// restart below still runs.
			camera.stopPreview();
		} catch (Exception e) {

		}
		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (Exception e) {
		}
	}

	private void takeScreenshot() {
		Date now = new Date();
		android.text.format.DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);

		try {
			String mPath = Environment.getExternalStorageDirectory().toString()
					+ "/" + now + ".jpg";
			View v1 = getWindow().getDecorView().getRootView();
			v1.setDrawingCacheEnabled(true);
			Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
			v1.setDrawingCacheEnabled(false);

			File imageFile = new File(mPath);
			FileOutputStream outputStream = new FileOutputStream(imageFile);
			int quality = 100;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
			outputStream.flush();
			outputStream.close();

			openScreenshot(imageFile);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void openScreenshot(File imageFile) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(imageFile);
		intent.setDataAndType(uri, "image/*");
		startActivity(intent);
	}

	/**
	 * Stops recording and the visualizer before leaving; onDestroy repeats both, which then does
	 * nothing more because both check for null.
	 */
	@Override
	public void onBackPressed() {
		recordStop();
		releaseVisualizer();
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// onDestroy can run without onBackPressed, so it stops recording itself.
		recordStop();
		releaseVisualizer();
		// The timers only exist once the scanner has been launched.
		if (locationScan != null) {
			timer.cancel();
			status.cancel();
			locationScan.cancel();
		}
		// The player is created with the activity, so it is released even if scanning never
		// started.
		mp.release();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Camera.open() opens the first back-facing camera; if it fails, camera stays null and
	 * toggleFlashLight and surfaceDestroyed return early.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			System.err.println(e);
			return;
		}
		mParameters = camera.getParameters();
		List<Size> previewSizes = mParameters.getSupportedPreviewSizes();
		// Takes the first supported preview size; the list order depends on the device, so this
		// need not be the largest.
		Size previewSize = previewSizes.get(0);

		mParameters.setSceneMode(Parameters.SCENE_MODE_AUTO);
		mParameters.setColorEffect(Camera.Parameters.EFFECT_NEGATIVE);
		mParameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);
		mParameters.setAutoExposureLock(false);
		mParameters.setAutoWhiteBalanceLock(false);
		// Picture size is set from the preview size so both share the same dimensions, where the
		// camera takes pictures at that size.
		if (mParameters.getSupportedPictureSizes().contains(previewSize)) {
			mParameters.setPictureSize(previewSize.width, previewSize.height);
		}
		mParameters.setPreviewFrameRate(20);
		mParameters.setExposureCompensation(4);

		mParameters.setPreviewSize(previewSize.width, previewSize.height);
		// Applies every setting in one call; the platform throws a RuntimeException if the device
		// rejects a value, and nothing here catches it.
		camera.setParameters(mParameters);

		try {
			// Uses the surfaceHolder field, the same holder this callback is registered on.
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (Exception e) {
			System.err.println(e);
			return;
		}
	}

	/**
	 * Android calls this at least once after surfaceCreated, so the preview is restarted on the
	 * sized surface.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		refreshCamera();
	}

	/**
	 * Releases the camera, if surfaceCreated opened one, so other apps can open it; the field is
	 * nulled so later calls do not use a released instance.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera == null) {
			return;
		}
		camera.stopPreview();
		camera.release();
		camera = null;
	}
	
	private class CallAPI extends AsyncTask<String, String, String> {
        
        @Override
        protected String doInBackground(String...params) {
 
            String urlString="http://ghostdetector.example/checkGhostDetectorVersion"; // URL to call
            String resultToDisplay = "";
            InputStream in = null;
            try {
                URL url = new URL(urlString);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
 
                in = new BufferedInputStream(urlConnection.getInputStream());
                byte[] contents = new byte[1024];

                int bytesRead = 0;		                
                while( (bytesRead = in.read(contents)) != -1){ 
                	resultToDisplay =  new String(contents, 0, bytesRead);                                          
                }
                in.close();
                return resultToDisplay;
            } catch ( Exception e ) {
                resultToDisplay = e.getMessage();
            }   
        
            return resultToDisplay;
        }
        
        
        @Override
        protected void onPostExecute(String result) {
        }
    }
	

}
