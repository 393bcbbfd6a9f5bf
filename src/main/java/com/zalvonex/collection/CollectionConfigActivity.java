/*
 * Picks the remote config app name, and for free variants three ad unit IDs, from the last segment
 * of the package name, then runs the CollectionActivity startup. All of these fields are assigned
 * before super.onCreate is called.
 */
package com.zalvonex.collection;

import android.os.Bundle;

import com.zalvonex.main.MainApplication;

@SuppressWarnings("all")
public class CollectionConfigActivity extends CollectionActivity  {

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		app = (MainApplication)getApplicationContext();
		String appID = app.getPackageName();		

		// Splitting on an escaped dot takes the last package segment, e.g. "com.zalvonex.bible"
		// gives "bible".
		String[]a = appID.split("\\.");
		String appBase = a[a.length-1];
		
		if(appBase == null) throw new RuntimeException("no app defined for CONFIG_JSON, appBase: " + appBase + ", appID: " + appID);
		
		// Each base matches at most one branch. Free bases set the name and all three ad unit IDs,
		// while "pro" bases set only configAppName and leave the ad unit fields as they were.
		if(appBase.equals("bible")) { configAppName="bible-android"; primaryAdUnitId="YOUR_BIBLE_AD_UNIT_ID_1"; secondaryAdUnitId="YOUR_BIBLE_AD_UNIT_ID_2"; tertiaryAdUnitId="YOUR_BIBLE_AD_UNIT_ID_3";}
		else if(appBase.equals("biblepro")) configAppName="bible-pro-android";
		
		if(appBase.equals("love")) { configAppName="love-android"; primaryAdUnitId="YOUR_LOVE_AD_UNIT_ID_1"; secondaryAdUnitId="YOUR_LOVE_AD_UNIT_ID_2"; tertiaryAdUnitId="YOUR_LOVE_AD_UNIT_ID_3";}
		else if(appBase.equals("lovepro")) configAppName="love-pro-android";

		if(appBase.equals("quotes")) { configAppName="quotes-android"; primaryAdUnitId="YOUR_QUOTES_AD_UNIT_ID_1"; secondaryAdUnitId="YOUR_QUOTES_AD_UNIT_ID_2"; tertiaryAdUnitId="YOUR_QUOTES_AD_UNIT_ID_3";}
		else if(appBase.equals("quotespro")) configAppName="quotes-pro-android";

		if(appBase.equals("funny")) { configAppName="funny-android"; primaryAdUnitId="YOUR_FUNNY_AD_UNIT_ID_1"; secondaryAdUnitId="YOUR_FUNNY_AD_UNIT_ID_2"; tertiaryAdUnitId="YOUR_FUNNY_AD_UNIT_ID_3";}
		else if(appBase.equals("funnypro")) configAppName="funny-pro-android";

		if(appBase.equals("wallpaper")) { configAppName="wallpaper-android"; primaryAdUnitId="YOUR_WALLPAPER_AD_UNIT_ID_1"; secondaryAdUnitId="YOUR_WALLPAPER_AD_UNIT_ID_2"; tertiaryAdUnitId="YOUR_WALLPAPER_AD_UNIT_ID_3";}
		else if(appBase.equals("wallpaperpro")) configAppName="wallpaper-pro-android";

		// If no branch has set configAppName, e.g. for a base of "notes", startup stops here with
		// an exception and super.onCreate never runs.
		if(configAppName == null) throw new RuntimeException("no app defined for CONFIG_JSON, appBase: " + appBase + ", appID: " + appID);

		super.onCreate(savedInstanceState);
	}
}
