/*
 * Robolectric tests that drive MainActivity the way a user would. Each test starts with a fake
 * microphone tone installed and the activity built and resumed, then presses the launch button to
 * open the scanner. Surface and camera events are simulated through the SurfaceView's fake holder.
 * The activity's private fields camera, fileName, recordingThread and mp are read by reflection to
 * check the results. tearDown takes the activity through pause, stop and destroy unless a test has
 * already destroyed it.
 */
package com.garrivo.project.talktoghost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrivo.project.t2g.activities.T2GConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() {
		// Installed before the activity is built, so any AudioRecord it creates reads this tone.
		// The backStops test checks its recorded samples against the amplitude 1234.
		Microphone.install(1234);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		// Some tests destroy the activity themselves, so it is only taken down here if it is still
		// alive.
		if (!activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	/** A camera that another app holds: opening it fails as it does on a phone. */
	@Implements(Camera.class)
	public static class BusyCamera {
		@Implementation
		protected static Camera open() {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	private void launch() {
		activity.findViewById(R.id.launchScanner).performClick();
	}

	/**
	 * Robolectric never creates the surface on its own. Calling surfaceCreated on every registered
	 * callback is what lets the tests below find an open camera.
	 */
	private ShadowSurfaceView.FakeSurfaceHolder createSurface() {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(
				(SurfaceView) activity.findViewById(R.id.surfaceView)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		return holder;
	}

	/**
	 * Returns null when the activity holds no camera, either after it released the camera or when
	 * opening it failed.
	 */
	private Camera camera() {
		return ReflectionHelpers.getField(activity, "camera");
	}

	/**
	 * Returns the resource id the ImageView's current drawable was loaded from, so icon changes
	 * can be checked against R.drawable ids.
	 */
	private int imageOf(int viewId) {
		return shadowOf(((ImageView) activity.findViewById(viewId)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void startScreenShowsLaunchButton() {
		Button launchScanner = activity.findViewById(R.id.launchScanner);
		assertEquals(View.VISIBLE, launchScanner.getVisibility());
		assertEquals("Launch", launchScanner.getText().toString());
	}

	@Test
	public void scannerShowsMarkerAndRunsCameraPreview() {
		launch();
		assertTrue((activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// The marker is looked up inside surfaceViewLayout by the id T2GConstants.locationID, and
		// must be 150 by 150 showing the searching icon.
		ImageView marker = activity.findViewById(R.id.surfaceViewLayout)
				.findViewById(T2GConstants.locationID);
		assertEquals(150, marker.getLayoutParams().width);
		assertEquals(150, marker.getLayoutParams().height);
		assertEquals(R.drawable.ic_action_location_searching,
				shadowOf(marker.getDrawable()).getCreatedFromResId());

		// This camera takes no pictures at its first preview size.
		Camera.Parameters cameraDefaults = Camera.open().getParameters();
		cameraDefaults.set("picture-size-values", "640x480,800x600");
		cameraDefaults.setPictureSize(800, 600);
		ShadowSurfaceView.FakeSurfaceHolder holder = createSurface();
		Camera camera = camera();
		Camera.Parameters parameters = camera.getParameters();
		// Passes only if the picture size the activity ended with is one of the listed supported
		// sizes, 640x480 or 800x600.
		assertTrue(parameters.getSupportedPictureSizes().contains(parameters.getPictureSize()));
		// Back to the host camera's own sizes for the other tests.
		parameters.set("picture-size-values", "320x240,640x480,800x600");
		assertEquals(Camera.Parameters.EFFECT_NEGATIVE, parameters.getColorEffect());
		assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, parameters.getFocusMode());
		// The preview size must be the first entry in the supported preview sizes list.
		assertEquals(parameters.getSupportedPreviewSizes().get(0), parameters.getPreviewSize());
		assertTrue(shadowOf(camera).isPreviewing());

		// For each callback, a size change must leave the preview running. The final destroy must
		// then release the camera and set the field back to null.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceChanged(holder, 0, 320, 240);
			assertTrue(shadowOf(camera).isPreviewing());
			callback.surfaceDestroyed(holder);
		}
		assertTrue(shadowOf(camera).isReleased());
		assertNull(camera());
	}

	@Test
	public void flashLightTogglesTorchWhenThePhoneHasAFlash() {
		// With the flash feature reported, the first click turns the torch on and shows the
		// flash-off icon. The second click turns the flash off and restores the flash-on icon.
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		launch();
		createSurface();
		View flashLight = activity.findViewById(R.id.flashLight);

		flashLight.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
		assertEquals(R.drawable.ic_action_flash_off, imageOf(R.id.flashLight));

		flashLight.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());
		assertEquals(R.drawable.ic_action_flash_on, imageOf(R.id.flashLight));
	}

	@Test
	public void flashLightDoesNothingWithoutAFlash() {
		launch();
		createSurface();
		String flashMode = camera().getParameters().getFlashMode();
		activity.findViewById(R.id.flashLight).performClick();
		assertEquals(flashMode, camera().getParameters().getFlashMode());
		assertEquals(R.drawable.ic_action_flash_on, imageOf(R.id.flashLight));
	}

	@Test
	@Config(shadows = BusyCamera.class)
	public void busyCameraLeavesFlashAndSurfaceTeardownHarmless() {
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		launch();
		ShadowSurfaceView.FakeSurfaceHolder holder = createSurface();
		assertNull(camera());
		activity.findViewById(R.id.flashLight).performClick();
		assertEquals(R.drawable.ic_action_flash_on, imageOf(R.id.flashLight));
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceChanged(holder, 0, 320, 240);
			callback.surfaceDestroyed(holder);
		}
	}

	@Test
	public void switchCameraStepsThroughTheFilterColours() {
		launch();
		View surfaceView = activity.findViewById(R.id.surfaceView);
		// The packed ARGB ints that ColorDrawable.getColor must return, in click order. One click
		// per value, so after four clicks the sequence ends at 0.
		int[] expected = {-2130771968, -2147418368, -2147483393, 0};
		for (int colour : expected) {
			activity.findViewById(R.id.switchCamera).performClick();
			assertEquals(colour, ((ColorDrawable) surfaceView.getBackground()).getColor());
		}
	}

	@Test
	public void menuButtonOpensMenuActivity() {
		launch();
		activity.findViewById(R.id.menuActivity).performClick();
		// The click only queues an intent. The menu activity is then built from that same intent,
		// and the first child of its content view must show the app name.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), intent.getComponent().getClassName());

		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
		TextView content = (TextView) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(menu.getString(R.string.app_name), content.getText().toString());
	}

	@Test
	public void optionsMenuHoldsSettings() {
		Menu menu = new RoboMenu(activity);
		// The menu must inflate a Settings item, and selecting it must be reported as handled by
		// returning true.
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
	}

	@Test
	public void backStopsTheRecordingAndTimersAndWritesItsFile() throws Exception {
		// Taking a snapshot of the threads first means only threads started by launch are counted.
		// Threads named "Timer-" come from java.util.Timer, and exactly three new ones are
		// expected.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		launch();
		List<Thread> timers = new ArrayList<>(Thread.getAllStackTraces().keySet());
		timers.removeIf(thread -> before.contains(thread) || !thread.getName().startsWith("Timer-"));
		assertEquals(3, timers.size());
		// Gives the recording thread time to write samples, so the file is not empty.
		Thread.sleep(300);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		// After destroy, each timer thread must end within one second.
		for (Thread timer : timers) {
			timer.join(1000);
			assertFalse(timer.isAlive());
		}

		byte[] recorded = Files.readAllBytes(new File((String) ReflectionHelpers.getField(activity, "fileName")).toPath());
		assertTrue(recorded.length > 0);
		// The file holds raw 16-bit little-endian samples. Each Microphone read starts again at i
		// = 0, so the first sample is 0. The second is 1234·sin(2π·1000/44100), which is about
		// 1234·0.142 = 175.2, and the cast truncates it to 175.
		ByteBuffer samples = ByteBuffer.wrap(recorded).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(0, samples.getShort());
		assertEquals((short) (1234 * Math.sin(2 * Math.PI * 1000 / 44100.0)), samples.getShort());
	}

	@Test
	public void unwritableRecordingFileShowsInfoDialog() throws Exception {
		// The fake storage directory sits under a plain file rather than a folder, so the
		// recording file cannot be opened. The recording thread ends with a save error.
		File plainFile = File.createTempFile("storage", ".txt");
		ShadowEnvironment.setExternalStorageDirectory(new File(plainFile, "sdcard").toPath());
		launch();
		Thread recorder = ReflectionHelpers.getField(activity, "recordingThread");
		// Waiting for the recorder and then idling the main looper runs whatever the error handler
		// queued for the UI thread, including the dialog.
		recorder.join(5000);
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
	}

	@Test
	public void timersShowStatusMessagesAndMoveTheMarkerWithAGhostVoice() throws Exception {
		// Every data source gets a 600 ms duration, which lets ShadowMediaPlayer prepare and play
		// it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
		launch();
		// The test assumes 26 seconds is long enough for the timers to fire. The main looper is
		// then idled so the UI updates they queued actually run.
		Thread.sleep(26000);
		shadowOf(Looper.getMainLooper()).idle();

		TextView statusMessage = activity.findViewById(R.id.statusMessage);
		assertTrue(T2GConstants.statusMessages.contains(statusMessage.getText().toString()));
		View marker = activity.findViewById(T2GConstants.locationID);
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		// The marker must stay at least 150 px from the left and right edges and 200 px from the
		// top and bottom edges of the display.
		assertTrue(marker.getX() >= 150 && marker.getX() <= width - 150);
		assertTrue(marker.getY() >= 200 && marker.getY() <= height - 200);
		MediaPlayer player = ReflectionHelpers.getField(activity, "mp");
		assertTrue(player.isPlaying());
	}
}
