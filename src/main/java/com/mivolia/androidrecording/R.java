package com.mivolia.androidrecording;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class drawable {
		public static final int ic_launcher=0x7f020005;
	}
	public static final class string {
		public static final int app_name=0x7f050000;
	}
	public static final class style {
		/**
        Base application theme, dependent on API level. This theme is replaced
        by AppBaseTheme from res/values-vXX/styles.xml on newer devices.
    
		Theme customized for a new ActionBar API introduced in Android 4.0 (API level 14)
    
		Base application theme for API 11+. This theme completely replaces
        AppBaseTheme from res/values/styles.xml on API 11+ devices.
  
		Theme customized for a new ActionBar API introduced in Android 4.0 (API level 14)
    
		Base application theme for API 14+. This theme completely replaces
        AppBaseTheme from BOTH res/values/styles.xml and
        res/values-v11/styles.xml on API 14+ devices.
    
		Application theme.
    
		Application theme for API 14+.
    	**/
		public static final int AppBaseTheme=0x7f060000;
		public static final int AppTheme=0x7f060001;
	}
}
