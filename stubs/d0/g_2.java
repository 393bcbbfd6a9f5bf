// Stand-in for AndroidX core's NotificationCompat.Builder (obfuscated d0.g_2): builds a platform Notification on channel n.
package d0;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class g_2 {
    /** Holds the small icon and defaults that the caller sets. */
    public Notification p = new Notification();
    /** Content intent. */
    public PendingIntent g;
    /** Priority. */
    public int i;
    /** Channel id. */
    public String n;
    private final Context context;
    private CharSequence title, text;
    private Bitmap largeIcon;

    public g_2(Context context, String channelId) {
        this.context = context;
        this.n = channelId;
    }

    /** Content text. */
    public g_2 d(CharSequence text) {
        this.text = text;
        return this;
    }

    /** Content title. */
    public g_2 e(CharSequence title) {
        this.title = title;
        return this;
    }

    /** Large icon. */
    public g_2 f(Bitmap icon) {
        this.largeIcon = icon;
        return this;
    }

    /** Builds. */
    public Notification a() {
        return new Notification.Builder(context, n)
                .setSmallIcon(p.icon)
                .setLargeIcon(largeIcon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(g)
                .setPriority(i)
                .setDefaults(p.defaults)
                .build();
    }
}
