/*
 * Holds values shared by the app: the view id given to the location marker, the pool of status
 * messages, four values passed to setBackgroundColor by the camera switch button, and the voice
 * clip asset names played by the location timer.
 */
package com.garrivo.project.t2g.activities;

import java.util.ArrayList;
import java.util.List;

/**
 * This class stores the App level Global constants
 */
public class T2GConstants {
	
	public static final int locationID = 1001;
	/**
	 * Filled by double-brace initialization, where an anonymous ArrayList subclass adds its
	 * entries in an instance initializer, which is why it carries a serialVersionUID.
	 */
	public static final List<String> statusMessages = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;

		{
	        add("Creepy Noise Recorded");
	        add("No Audio Signals PickedUp");
	        add("High EVP Recorded");
	        add("Fluctuation recorded in Temperature");
	        add("Spirit Presence detected");
	        add("Keep volume up");
	        add("Changes in EVP Detected");
	        add("Move Scan forward");
	        add("Standstill, Looking for EVP");
		 }		
	};
	
	/**
	 * MainActivity indexes this list with a counter that wraps from 4 back to 0, so the list must
	 * keep exactly four entries.
	 */
	public static final List<Integer> cameraModes = new ArrayList<Integer>() {
		private static final long serialVersionUID = 1L;

		{
	        add(0);
	        add(-2130771968);
	        add(-2147418368);
	        add(-2147483393);
	        
		 }		
	};
	
	public static int counter = 0;
	
	/**
	 * Asset file names; MainActivity opens one at random through getAssets().openFd, so each name
	 * must exist in the app's assets.
	 */
	public static String[] ghostVoices = new String[]{"0001.mp3","0002.mp3","0003.mp3","0004.mp3","0005.mp3","0006.mp3","0007.mp3","0008.mp3","0009.mp3","0010.mp3","0011.mp3"};

}
