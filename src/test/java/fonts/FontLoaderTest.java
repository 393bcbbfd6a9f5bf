/*
 * Tests font fetching against a content provider app that this test installs in Robolectric's
 * package manager, signed with the CERT bytes. Each fetch builds a FontRequest for the provider,
 * certificate and query, and reads the result code and typeface that FontLoader returns for a
 * cache key. Results are cached by key, so the failure test gives every fetch its own key. A
 * separate test checks that CallbackDispatcher hands successes and failures to a callback on the
 * handler's thread.
 */
package fonts;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;

import fontprovider.FontCatalogProvider;
import graphics.TypefaceCreator;
import resources.FontResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FontLoaderTest {
    static final String PROVIDER = "org.example.fonts";
    static final byte[] CERT = {1, 2, 3};
    final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void installProviderApp() {
        ProviderInfo provider = new ProviderInfo();
        provider.authority = PROVIDER;
        provider.packageName = PROVIDER;
        provider.name = FontCatalogProvider.class.getName();
        PackageInfo app = new PackageInfo();
        app.packageName = PROVIDER;
        app.providers = new ProviderInfo[]{provider};
        // The package is signed with CERT, so a request with any other certificate bytes fails the
        // signature check and returns -2.
        app.signatures = new Signature[]{new Signature(CERT)};
        shadowOf(context.getPackageManager()).installPackage(app);
        // Creating the provider with this ProviderInfo lets queries to the PROVIDER authority
        // reach FontCatalogProvider.
        Robolectric.buildContentProvider(FontCatalogProvider.class).create(provider);
    }

    /**
     * key names the cache entry; every fetch asks for the bold style.
     */
    FontLoader.FontResult fetch(String key, String app, byte[] cert, String query) {
        return FontLoader.fetchTypeface(key, context,
                new FontRequest(PROVIDER, app, cert, query), Typeface.BOLD);
    }

    @Test
    public void fetchesTypefaceThenServesItFromCache() {
        FontLoader.FontResult first = fetch("dejavu", PROVIDER, CERT, "name=DejaVu Sans");
        assertEquals(0, first.resultCode);
        assertNotNull(first.typeface);
        // A cache hit never asks the provider, so even a request naming no app succeeds.
        FontLoader.FontResult second = fetch("dejavu", "no.such.app", CERT, "?");
        assertEquals(0, second.resultCode);
        assertSame(first.typeface, second.typeface);
    }

    @Test
    public void providerAndFontFailuresGiveTheirCodes() {
        // Each call adds one font row per code, so "Mixed" has rows with codes 0, 2 and -5, and
        // "Broken" has rows with 0, -5 and 2.
        addFamily("Mixed", 0, 2, -5);
        addFamily("Broken", 0, -5, 2);
        // Distinct keys stop any cached result from hiding a failure. Going by these assertions: a
        // wrong certificate gives -2, a query without a name gives -3, an unknown family gives 1,
        // "Mixed" gives 2, "Broken" gives -3 and an unknown package gives -1.
        assertEquals(-2, fetch("a", PROVIDER, new byte[]{9}, "name=DejaVu Sans").resultCode);
        assertEquals(-3, fetch("b", PROVIDER, CERT, "size=12").resultCode);
        assertEquals(1, fetch("c", PROVIDER, CERT, "name=Nothing").resultCode);
        assertEquals(2, fetch("d", PROVIDER, CERT, "name=Mixed").resultCode);
        assertEquals(-3, fetch("e", PROVIDER, CERT, "name=Broken").resultCode);
        assertEquals(-1, fetch("f", "no.such.app", CERT, "name=DejaVu Sans").resultCode);
    }

    static void addFamily(String name, int... resultCodes) {
        for (int code : resultCodes) {
            // FontCatalogProvider.fonts is a static list, so these rows are added to whatever rows
            // it already holds.
            FontCatalogProvider.fonts.add(
                    new Object[]{name, FontCatalogProvider.DEJAVU + "DejaVuSans.ttf", 400, 0, code});
        }
    }

    @Test
    public void dispatchDeliversOnTheHandlerThread() throws Exception {
        HandlerThread thread = new HandlerThread("font-callbacks");
        thread.start();
        List<String> delivered = Collections.synchronizedList(new ArrayList<>());
        // Counts down once per delivery, success or failure, so await returns only after both
        // dispatches have run.
        CountDownLatch done = new CountDownLatch(2);
        Typeface typeface = Typeface.DEFAULT;
        CallbackDispatcher dispatcher = new CallbackDispatcher(new TypefaceCreator.CallbackAdapter(
                new FontResources.TypefaceCallback() {
                    @Override
                    public void deliverSuccess(Typeface t) {
                        // Records whether the exact typeface instance arrived, together with the
                        // delivering thread's name.
                        delivered.add((t == typeface) + " " + Thread.currentThread().getName());
                        done.countDown();
                    }

                    @Override
                    public void deliverFailure(int code) {
                        delivered.add(code + " " + Thread.currentThread().getName());
                        done.countDown();
                    }
                }), new Handler(thread.getLooper()));
        // Both results go through the same handler, so they arrive in the order they were
        // dispatched.
        dispatcher.dispatch(new FontLoader.FontResult(typeface));
        dispatcher.dispatch(new FontLoader.FontResult(-3));
        assertTrue(done.await(5, SECONDS));
        assertEquals(List.of("true font-callbacks", "-3 font-callbacks"), delivered);
        // Quitting the looper ends the handler thread.
        thread.quit();
    }
}
