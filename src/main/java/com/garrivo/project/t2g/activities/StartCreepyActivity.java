/*
 * Timer task that, on each run, stores a randomly chosen entry of T2GConstants.statusMessages in a
 * static field that other threads read.
 */
package com.garrivo.project.t2g.activities;

import java.util.Random;
import java.util.TimerTask;

public class StartCreepyActivity extends TimerTask {

	 /**
	  * Volatile because the timer thread writes it while another thread reads it; it holds the
	  * empty string until the first run.
	  */
	 private static volatile String activityStatus = "";
	 static Random random = new Random();
	 
	 public StartCreepyActivity(){
		 super();		
	 }
	 
	public void run() {
		activityStatus = T2GConstants.statusMessages.get(random.nextInt(T2GConstants.statusMessages.size()));
	}
	
	public static String getActivityStatusMessage(){
		return activityStatus;
		
	}

}
