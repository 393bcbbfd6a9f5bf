// Stand-in for AndroidX core's NotificationCompat.Builder: builds a platform Notification on channel mChannelId.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationCompat {
    public static class Builder {
        /** Holds the small icon and defaults that the caller sets. */
        public Notification mNotification = new Notification();
        public PendingIntent mContentIntent;
        public int mPriority;
        public String mChannelId;
        private final Context context;
        private CharSequence title, text;
        private Bitmap largeIcon;

        public Builder(Context context, String channelId) {
            this.context = context;
            this.mChannelId = channelId;
        }

        public Builder setContentText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            this.largeIcon = icon;
            return this;
        }

        /**
         * Copies only the small icon and defaults from mNotification; AndroidX's build also
         * carries over its other fields, such as flags and sound.
         */
        public Notification build() {
            return new Notification.Builder(context, mChannelId)
                    .setSmallIcon(mNotification.icon)
                    .setLargeIcon(largeIcon)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setContentIntent(mContentIntent)
                    .setPriority(mPriority)
                    .setDefaults(mNotification.defaults)
                    .build();
        }
    }
}
