/*
 * Shows up to 9, or 12 at large text scale, cross-promotion slots, each an icon and label filled
 * from the app feature "PUB.BonusApps<n>". Tapping either one logs an event and opens a store
 * listing that carries referrer parameters. onCreate sets up the headline and close button, then
 * binds each slot under its own try, so a bad slot only stays hidden.
 */
package com.zalvonex.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvonex.bible.R;

public class BonusAppsActivity extends BaseActivity {
	
	/**
	 * The views are looked up by name, as i_bonus_app_<num> and t_bonus_app_<num>. If the layout
	 * lacks them, findViewById gives null and the next call throws.
	 */
	public void bindBonusApp(final int num) {
		int iconId = getResources().getIdentifier("i_bonus_app_" + num, "id", getPackageName());
		int labelId = getResources().getIdentifier("t_bonus_app_" + num, "id", getPackageName());
		
		final ImageView iCtrl = (ImageView)findViewById(iconId);
		// Both views are hidden first, so any early return or exception leaves the slot invisible.
		iCtrl.setVisibility(View.GONE);
		
		final TextView tCtrl = (TextView)findViewById(labelId);
		tCtrl.setVisibility(View.GONE);
		
		String data = app.getFeature("PUB.BonusApps" + num);
		if(data == null) return;
		// The value must look like "name:label", e.g. "quotes:Daily Quotes" gives drawable
		// "quotes" and label "Daily Quotes". "name:" passes the check but split drops the empty
		// tail, so parts[1] throws.
		if(!data.matches("^[a-z]+:.*$")) return;
		String[] parts = data.split(":");
		
		final String iconName = parts[0];
		String label =  parts[1];
		
		// The name before the colon must also be a drawable resource. Otherwise the identifier is
		// 0 and getDrawable throws.
		int iconResId = getResources().getIdentifier(iconName, "drawable", getPackageName());			
		iCtrl.setImageDrawable(getResources().getDrawable(iconResId));			
		tCtrl.setText(label);
		app.scaleTextView(tCtrl);
		
		
		String[]fr = app.getPackageName().split("\\.");
		String src = fr[fr.length-1];
		
		// The referrer is URL-encoded (%3D is "=" and %26 is "&"), so it stays a single parameter.
		// For example, icon "quotes" in package "...bible" gives id=com.example.quotes and
		// utm_campaign=bible-bonus.
		final String marketUrl = "market://details?id=com.example." + iconName + 
				"&referrer=utm_source%3D" + src + 
				"%26utm_medium%3Ddev-bonus" +
				"%26utm_campaign%3D" + src + "-bonus" + 
				"%26adref%3D" + src + "-bonus";

		iCtrl.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						app.logEvent("ACTION/BonusAppClick/" + iconName);
						// This catch covers devices with no app that handles market: URIs.
						try {
							Intent launchNextActivity;
							launchNextActivity = new Intent(Intent.ACTION_VIEW);
							launchNextActivity.setData(Uri.parse(marketUrl));
							startActivity(launchNextActivity);
						} catch (Exception ex) {
							ex.printStackTrace();
						}					
					}
				}
				);

		tCtrl.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						app.logEvent("ACTION/BonusAppClick/" + iconName);
						try {
							Intent launchNextActivity;
							launchNextActivity = new Intent(Intent.ACTION_VIEW);
							launchNextActivity.setData(Uri.parse(marketUrl));
							startActivity(launchNextActivity);
						} catch (Exception ex) {
							ex.printStackTrace();
						}					
					}
				}
				);
		
		// This line is reached only after the icon, label and both listeners are set.
		iCtrl.setVisibility(View.VISIBLE);
		tCtrl.setVisibility(View.VISIBLE);
	}



	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	

		setContentView(R.layout.bonus_apps_activity);

		// Slots 0 to 8 are bound, or 0 to 11 when textScale exceeds 1.6.
		int maxBonusApps = 9;
		if(app.textScale > 1.6) {
			maxBonusApps = 12;
		}

		TextView title = (TextView)findViewById(R.id.bonus_apps_title);
		app.scaleTextView(title);			
		
		TextView bonusHeadline = (TextView)findViewById(R.id.bonus_headline);
		app.scaleTextView(bonusHeadline);	
		
		String strBonusHeadline = app.getFeature("PUB.BonusAppsHeadline");
		if(strBonusHeadline != null) {
			bonusHeadline.setText(strBonusHeadline);
		} else {
			// INVISIBLE, unlike GONE, keeps the headline's space in the layout.
			bonusHeadline.setVisibility(View.INVISIBLE);
		}
		
		ImageView bonusButtonClose = (ImageView)findViewById(R.id.bonus_button_close);
		bonusButtonClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				app.logEvent("ACTION/BonusAppClose");
				onBackPressed();
			}
		});

		for(int i = 0; i < maxBonusApps; i += 1) {
			try { bindBonusApp(i); } catch(Exception ex) { ex.printStackTrace(); }
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();	
	}
}
