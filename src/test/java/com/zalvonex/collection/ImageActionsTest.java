/*
 * Robolectric tests of the popup's save, wallpaper, share and credit buttons and the main screen's
 * share, each on a fresh CdnServer. launch copies the stub remote config, changes the given keys
 * and serves it, so a test turns features on with key and value pairs; openGallery opens the first
 * category, and gallery combines the two, keeping main and the gallery controller in fields for
 * later steps. tap opens a thumbnail's popup and waits for the load task behind its share button,
 * so the clicks that follow act on a loaded bitmap.
 */
package com.zalvonex.collection;

import static com.zalvonex.CdnServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import app.collection.listeners.ImageLoadTask;
import app.collection.listeners.ShareImageListener;

import com.zalvonex.CdnServer;
import com.zalvonex.WallpaperShadow;
import com.zalvonex.bible.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The popup's image actions (save, wallpaper, share, artist credit) and the main screen's share,
 * from the launcher on the stub CDN.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageActionsTest {
    CdnServer cdn;
    CollectionConfigActivity main;
    ActivityController<CollectionGalleryActivity> gallery;

    @Before
    public void startCdn() throws Exception {
        cdn = new CdnServer(CdnServer.PORT);
    }

    @After
    public void stopCdn() {
        cdn.stop();
    }

    /** Serves the stub config with these keys changed, then launches the app and waits for its list. */
    public static ActivityController<CollectionConfigActivity> launch(CdnServer cdn, String... config) throws Exception {
        // The stub config is read afresh on every call, so keys not named keep their stub values.
        JSONObject c = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/cdn/bible-android.js")), "UTF-8"));
        // Arguments come in key, value pairs, e.g. "GALLERY.Wallpaper", "1" sets that one key to
        // the string "1".
        for (int i = 0; i < config.length; i += 2)
            c.put(config[i], config[i + 1]);
        cdn.overrides.put("/bible-android.js", c.toString());
        ActivityController<CollectionConfigActivity> main = Robolectric.buildActivity(CollectionConfigActivity.class).setup();
        waitFor(() -> main.get().categoryList.getAdapter());
        return main;
    }

    /** Taps the first category and waits for its thumbnails. */
    public static ActivityController<CollectionGalleryActivity> openGallery(CollectionConfigActivity main) throws Exception {
        main.categoryList.performItemClick(null, 0, 0);
        ActivityController<CollectionGalleryActivity> gallery = Robolectric.buildActivity(CollectionGalleryActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        waitFor(() -> gallery.get().thumbnailViews);
        return gallery;
    }

    CollectionGalleryActivity gallery(String... config) throws Exception {
        main = launch(cdn, config).get();
        gallery = openGallery(main);
        return gallery.get();
    }

    /** Taps a thumbnail and waits for the popup's full image. */
    static ImageLoadTask tap(CollectionGalleryActivity g, int thumbnail) throws Exception {
        g.thumbnailViews[thumbnail].performClick();
        // The share button's listener holds the ImageLoadTask for the shown image; its result is
        // the loaded bitmap, and waitFor returns once it is non-null.
        ImageLoadTask image = ((ShareImageListener) shadowOf((View) g.popupView.findViewById(R.id.i_action_share)).getOnClickListener()).shareData;
        waitFor(() -> image.result);
        return image;
    }

    static View click(CollectionGalleryActivity g, int id) {
        View view = g.popupView.findViewById(id);
        view.performClick();
        return view;
    }

    /** A dialog button's listener runs from the main looper. */
    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Without idling, a listener posted to the main looper would not run before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent shared(android.app.Activity activity) {
        // The started intent wraps the share intent in EXTRA_INTENT, as a chooser does.
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void saveWritesToTheAlbumUntilTheDailyLimit() throws Exception {
        // A limit of 2 lets two saves through and blocks the third.
        CollectionGalleryActivity g = gallery("FEATURE.KeepImageLimit", "2");
        tap(g, 0);
        // The name joins the base with its String.hashCode, so every save of v09 targets the same
        // file.
        File saved = new File(Environment.getExternalStorageDirectory(), "Documents/BibleQuotes/BibleQuotes-save-v09" + "v09".hashCode() + ".jpg");
        click(g, R.id.i_action_save);
        assertEquals("< Saved to Album BibleQuotes >", g.statusText.getText().toString());
        assertNotNull(BitmapFactory.decodeFile(saved.getPath()));

        // The second save counts toward the limit and rewrites the same file; deleting it lets the
        // third save show whether anything was written.
        click(g, R.id.i_action_save);
        assertTrue(saved.delete());
        click(g, R.id.i_action_save);
        assertFalse(saved.exists());
        // getLatestAlertDialog returns the most recently created dialog, here the upgrade prompt.
        AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Upgrade to Bible Quotes Pro!", shadowOf(upgrade).getTitle().toString());
        // The 2 in the message matches the limit set above.
        assertEquals("The free app keeps and shares 2 images a day. Get Bible Quotes Pro for unlimited saves and shares!",
                shadowOf(upgrade).getMessage().toString());

        // Without a limit message the dialog shows with an empty body.
        g.app.remoteConfig.remove("FEATURE.KeepImageLimitMessage");
        g.app.fallbackConfig.remove("FEATURE.KeepImageLimitMessage");
        click(g, R.id.i_action_save);
        assertEquals("", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void inWallpaperModeTheChoiceDialogSetsTheWallpaper() throws Exception {
        // The CDN has no wallpaper sizes: the image comes from its remote "img" URL.
        cdn.overrides.put("/New.js", "{\"Images\": [{\"base\": \"v01\", \"img\": \"http://localhost:8731/v01.jpg\"}]}");
        // The RemoteImageMatch pattern covers the override's localhost img URL.
        CollectionGalleryActivity g = gallery("GALLERY.Wallpaper", "1", "GALLERY.SaveWallpaper", "1",
                "GALLERY.RemoteImageMatch", "^http://localhost:.*$");
        ImageLoadTask image = tap(g, 0);
        click(g, R.id.i_action_save);
        // The positive button of the choice dialog picks setting the wallpaper.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // assertSame shows the very bitmap loaded for the popup reached setBitmap, read back from
        // the shadow.
        assertSame(image.result, ((WallpaperShadow) Shadow.extract(g.wallpaperManager)).bitmap);
        assertEquals("< Save Wallpaper Success! >", g.statusText.getText().toString());
    }

    @Test
    public void shareSendsTheFilledMessageOrTheImage() throws Exception {
        // Each placeholder maps to one field, so the expected text shows which are empty: FULLURL
        // is blank for v08 in the stub.
        CollectionGalleryActivity g = gallery("SHARE.ImageMessageBody", "IMAGEURL|NAME|APPURL|FULLURL|SOURCEURL|LICENSE|ARTIST",
                "SHARE.AllOnBack", "1");
        tap(g, 1);
        click(g, R.id.i_action_share);
        // The expected link is read from the config, so the test follows whatever SHARE.URL the
        // stub holds.
        String appUrl = g.app.getFeature("SHARE.URL");
        assertEquals("http://localhost:8731/v08.jpg|Bible Quotes|" + appUrl + "||https://example.com/verses/v08|CC0|J. Okafor",
                shared(g).getStringExtra(Intent.EXTRA_TEXT));
        // Without SHARE.URL, APPURL is left empty.
        g.app.remoteConfig.remove("SHARE.URL");
        g.app.fallbackConfig.remove("SHARE.URL");
        click(g, R.id.i_action_share);
        assertEquals("http://localhost:8731/v08.jpg|Bible Quotes|||https://example.com/verses/v08|CC0|J. Okafor",
                shared(g).getStringExtra(Intent.EXTRA_TEXT));
        // SHARE.URL goes back into the remote config for the main screen's share at the end.
        g.app.remoteConfig.put("SHARE.URL", appUrl);

        // With ImageIntent on, sharing sends the image as a stream URI instead of text.
        g.app.remoteConfig.put("SHARE.ImageIntent", "1");
        click(g, R.id.i_action_share);
        Uri image = shared(g).getParcelableExtra(Intent.EXTRA_STREAM);
        assertSame(image, g.pendingShareUri);
        // Pausing and resuming the gallery has it delete the image it shared, which the content
        // resolver shadow records.
        gallery.pause().resume();
        assertEquals(Arrays.asList(image), shadowOf(g.getContentResolver()).getDeletedUris());

        // Back closes the popup, the next Back offers the invite dialog, and the one after leaves.
        g.app.installTime -= 60;
        g.onBackPressed();
        g.onBackPressed();
        assertEquals("Invite Friends", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(g.isFinishing());
        g.onBackPressed();
        assertTrue(g.isFinishing());
        // A second gallery from the same main shows no invite: one Back finishes it.
        g = openGallery(main).get();
        g.onBackPressed();
        assertTrue(g.isFinishing());

        main.findViewById(R.id.i_action_share).performClick();
        // The main screen's share text ends with the same app link.
        assertEquals("Love this Bible Quotes app!  Download it now: " + appUrl, shared(main).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theArtistCreditLinksToTheSource() throws Exception {
        // %A, %S, %U and %L fill in the artist, source, link and license, so the status shows four
        // fields joined by |, the source appearing twice.
        CollectionGalleryActivity g = gallery("GALLERY.ArtistMessage", "%A|%S|%U|%L", "GALLERY.ArtistOnLoad", "1",
                "GALLERY.ImageClickMore", "1");
        tap(g, 1);
        String src = "https://example.com/verses/v08";
        assertEquals("J. Okafor|" + src + "|" + src + "|CC0", g.statusText.getText().toString());
        // Tapping the credit starts a view intent on the source URL.
        g.statusText.performClick();
        assertEquals(Uri.parse(src), shadowOf(g).getNextStartedActivity().getData());

        // Save replaces the status text first; About brings the credit back.
        click(g, R.id.i_action_save);
        click(g, R.id.i_action_about);
        assertEquals("J. Okafor|" + src + "|" + src + "|CC0", g.statusText.getText().toString());
        g.statusText.performClick();
        assertEquals(Uri.parse(src), shadowOf(g).getNextStartedActivity().getData());

        // With ImageClickMore on, tapping the image opens the More... dialog, whose neutral button
        // also opens the source.
        click(g, R.id.popup_image_view);
        AlertDialog more = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("More...", shadowOf(more).getTitle().toString());
        press(more, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(Uri.parse(src), shadowOf(g).getNextStartedActivity().getData());
    }
}
