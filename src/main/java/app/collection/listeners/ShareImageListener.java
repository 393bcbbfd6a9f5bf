/*
 * Shares a gallery image on click, once the image load task holds a bitmap and the activity's
 * throttle check lets the click through. It fills a message template, taken from app features,
 * with the app name, the share URL and the image, source, license and artist values from info. The
 * SHARE.ImageIntent feature picks the route: save the bitmap to the MediaStore and send it through
 * a chooser, or share the text with the image URL through the host activity.
 */
package app.collection.listeners;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.zalvonex.collection.CollectionGalleryActivity;

import java.util.Objects;

import org.json.JSONObject;

import app.text.StringUtils;

public class ShareImageListener implements View.OnClickListener {

    public final CollectionGalleryActivity activity;
    public final ImageLoadTask shareData;
    public final String url;
    public final JSONObject info;
    public final CollectionGalleryActivity hostActivity;


    public ShareImageListener(CollectionGalleryActivity activity, ImageLoadTask shareData, String url, JSONObject info, CollectionGalleryActivity hostActivity) {
        this.activity = activity;
        this.shareData = shareData;
        this.url = url;
        this.info = info;
        this.hostActivity = hostActivity;
    }

    @Override
    public void onClick(View v) {
        // With no loaded bitmap yet, the click does nothing.
        if (shareData.result != null) {
            // A true result from checkThrottle drops this click before anything is logged or
            // shared.
            if (CollectionGalleryActivity.checkThrottle(activity)) {
                return;
            }

            String appName = activity.app.getFeature("NAME");
            if (appName == null) {
                // replace() below does not accept null.
                appName = "";
            }
            // Missing keys in info default to empty strings, so no null reaches the replace calls
            // below.
            String imageUrl = info.optString("img", "");
            String sourceUrl = info.optString("src", "");
            String license = activity.lookupLicense(info.optString("lic",""));
            String artist = info.optString("art","");
            activity.app.logEvent("ACTION/ImageShareImage");
            String appUrl = activity.app.getFeature("SHARE.URL");
            if (appUrl == null) {
                appUrl = "";
            }
            String templateBody = activity.app.getFeature("SHARE.ImageMessageBody");
            if (templateBody == null) {
                templateBody = "";
            }
            // Each replace runs on the output of the one before, so the order matters; for
            // example, the template "NAME by ARTIST" with name "Foo" and artist "Bar" becomes "Foo
            // by Bar".
            templateBody = templateBody.replace("NAME", appName)
                    .replace("APPURL", appUrl)
                    .replace("FULLURL", imageUrl)
                    .replace("SOURCEURL", sourceUrl)
                    .replace("LICENSE", license)
                    .replace("ARTIST", artist);
            String templateSubject = activity.app.getFeature("SHARE.ImageMessageSubject");

            // Either share the image saved to the MediaStore, or share the text with the image URL.
            boolean shareBySaving = activity.app.getIntFeature("SHARE.ImageIntent") == 1;
            if (shareBySaving) {
                // On the saving route the image travels as a stream, so the IMAGEURL placeholder
                // is removed from the body.
                templateBody = templateBody.replace("IMAGEURL", "");
                Bitmap bitmap = shareData.result;
                if (bitmap != null) {
                    bitmap.toString();
                    Objects.requireNonNull(hostActivity.app);
                }
                Uri uri = null;
                if (bitmap != null) {
                    Environment.getExternalStorageDirectory().toString();
                    String saveName = hostActivity.app.getFeature("NAME");
                    // The title is built from the NAME feature, or "App Saves" when that feature
                    // is absent, followed by " Share".
                    String title = StringUtils.concat(saveName == null ? "App Saves" : saveName, " Share");
                    try {
                        // A failed insert throws inside the try, is printed, and leaves uri null,
                        // so no share is started.
                        uri = Uri.parse(MediaStore.Images.Media.insertImage(hostActivity.getContentResolver(), bitmap, title, null));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (uri != null) {
                    // The saved image's URI is stored on the host activity before the chooser
                    // opens.
                    hostActivity.pendingShareUri = uri;
                    try {
                        Intent intent = new Intent("android.intent.action.SEND");
                        intent.setType("image/*");
                        intent.putExtra("android.intent.extra.STREAM", uri);
                        intent.putExtra("android.intent.extra.SUBJECT", templateSubject);
                        intent.putExtra("android.intent.extra.TEXT", templateBody);
                        hostActivity.startActivity(Intent.createChooser(intent, "Share Image Via"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // On the text route IMAGEURL becomes this listener's url, and the subject may be
                // null if the feature is missing.
                templateBody = templateBody.replace("IMAGEURL", url);
                hostActivity.shareText(templateBody, templateSubject, "Share!");
            }
        }
    }


}
