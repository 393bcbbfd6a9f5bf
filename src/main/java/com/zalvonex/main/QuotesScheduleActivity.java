/*
 * Lets the user choose a daily time for quote notifications and turn them on or off. onCreate
 * fills the title, body and button labels from getFeature with built-in defaults, and sets the
 * time picker from the stored QuotesNotificationsTime. The keep button stores the picked time as
 * HH:mm and sets QuotesNotificationsEnabled to 1. It then closes the screen, or asks the user to
 * open Settings when notificationsEnabled reports that notifications are off. The disable button
 * stores 0 and closes the screen.
 */
package com.zalvonex.main;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalvonex.bible.R;

import app.monetization.PermissionsLaunchListener;
import app.monetization.QuotesNoLaunchListener;

public class QuotesScheduleActivity extends BaseActivity {
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		this.app.logEvent("ACTION/QuotesScheduleActivityBackPressed");
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);

		setContentView(R.layout.quotes_schedule_activity);
		TextView title = (TextView)this.findViewById(R.id.quotes_schedule_title);
		app.scaleTextView(title);
		// With no NAME feature, the default header becomes "Daily Notifications".
		String appName = this.app.getFeature("NAME");
		if(appName == null)
		{
			appName = "Notifications";
		}

		String header = app.getFeature("FEATURE.QuotesScheduleHeader");
		if(header == null)
		{
			header = "Daily " + appName;
		}
		if(header != null)
		{
			title.setText(header);
		}


		TextView scheduleBody = (TextView)this.findViewById(R.id.schedule_body);
		app.scaleTextView(scheduleBody);
		String body = app.getFeature("FEATURE.QuotesScheduleBody");
		if(body == null) {
			body = "What is the best time of day for some inspiration?  You will receive a daily update at this time";
		}

		scheduleBody.setText(body);

		ImageView exit = (ImageView)this.findViewById(R.id.button_close);

		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				app.logEvent("ACTION/QuotesScheduleActivityClose");
				onBackPressed();
			}
		});

		Button scheduleButton = (Button)this.findViewById(R.id.schedule_button_keep);

		final QuotesScheduleActivity self = this;
		scheduleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String updatedSchedule = "";
				TimePicker schedulePicker = (TimePicker)self.findViewById(R.id.schedule_time_picker);
				// Each field is padded to two digits, so 7:05 is stored as "07:05", which matches
				// the split in onCreate.
				updatedSchedule = String.format("%02d",schedulePicker.getCurrentHour())+":"+String.format("%02d",schedulePicker.getCurrentMinute());
				if(updatedSchedule.contains(":"))
				{
					self.app.logEvent("ACTION/QuotesNotificationsTime/"+String.format("%02d",schedulePicker.getCurrentHour()));
					self.app.prefsEditor.putString("QuotesNotificationsTime", updatedSchedule);
				} else {
					self.app.logEvent("WARN/enableQuoteScheduledTime/InvalidTime/"+updatedSchedule);
				}
				self.app.logEvent("ACTION/QuotesScheduledEnabled/Yes");
				self.app.prefsEditor.putInt("QuotesNotificationsEnabled", 1);
				// The commit comes before the permission check, so the choice is saved even when
				// the dialog is then dismissed.
				self.app.prefsEditor.commit();

				if(!self.notificationsEnabled())
				{
					self.app.logEvent("ACTION/QuotesScheduledEnabled/Yes/NoPermissions");
					AlertDialog.Builder pushAlert = new AlertDialog.Builder(self);
					pushAlert.setCancelable(true);
					pushAlert.setTitle("Enable Notifications");
					pushAlert.setMessage("Please enable your notifications to receive daily updates, you can find this in Settings.");
					pushAlert.setInverseBackgroundForced(true);
					// The activity is not closed on this path; what happens next is left to the
					// two dialog listeners.
					pushAlert.setPositiveButton("Settings", new PermissionsLaunchListener(self, self));
					pushAlert.setNegativeButton("Cancel", new QuotesNoLaunchListener(self));

					AlertDialog alertDialog = pushAlert.create();
					// A failure to show the dialog is printed and otherwise ignored, which leaves
					// the activity open.
					try {
						alertDialog.show();
					} catch(Exception e)
					{
						e.printStackTrace();
					}
				} else {
					self.onBackPressed();
				}
			}
		});


		TextView cancel = (Button)this.findViewById(R.id.schedule_button_disable);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				self.app.prefsEditor.putInt("QuotesNotificationsEnabled", 0);
				self.app.prefsEditor.commit();
				self.app.logEvent("ACTION/QuotesScheduledEnabled/No");
				self.onBackPressed();
			}
		});

		String enableString = app.getFeature("FEATURE.QuotesNotificationsScheduleButtonText");
		if(enableString == null)
		{
			enableString = "Daily Update";
		}
		// The labels read Keep and Disable when notifications are already on, and Enable and No
		// Thanks otherwise.
		if(self.areQuotesNotificationsEnabled()) {
			scheduleButton.setText("Keep " + enableString);
			cancel.setText("Disable " + enableString);
		} else {
			scheduleButton.setText("Enable "+ enableString);
			cancel.setText("No Thanks");
		}
		TimePicker schedulePicker = (TimePicker)this.findViewById(R.id.schedule_time_picker);
		String scheduledTime = app.prefs.getString("QuotesNotificationsTime","");

		// No stored time, or one without a colon, falls back to 08:00.
		if(!scheduledTime.contains(":"))
		{
			scheduledTime = "08:00";
		}

		String[] timeParts = scheduledTime.split(":");

		// Integer.valueOf drops leading zeros, so "07:05" sets 7 and 5; a part that is not a
		// number would throw.
		schedulePicker.setCurrentHour(Integer.valueOf(timeParts[0]));
		schedulePicker.setCurrentMinute(Integer.valueOf(timeParts[1]));
	}
}
