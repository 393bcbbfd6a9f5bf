/*
 * Fetches a typeface from a font provider for a cache key and style. A cache hit returns
 * immediately; otherwise provider and per-font statuses are collapsed into one result code, and
 * only a successfully created typeface is cached. It also holds a single-thread background
 * executor and a map of pending receivers keyed by string.
 */
package fonts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Process;

import collection.BoundedCache;
import collection.KeyedMap;
import functions.Receiver;
import graphics.TypefaceCreator;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FontLoader {
    /**
     * Caches loaded typefaces by their cache key.
     */
    public static final BoundedCache<String, Typeface> typefaceCache =
            new BoundedCache<>(16);

    /**
     * Built in the static block below so the thread pool can be configured before it is published.
     */
    public static final ExecutorService executor;

    public final static Object lock = new Object();

    public static final KeyedMap<String, ArrayList<Receiver<FontResult>>> pendingRequests =
            new KeyedMap<>();

    static {
        // Zero core threads, a maximum of one thread and an unbounded queue mean tasks run one at
        // a time in submission order, and the worker thread exits after 10 seconds idle.
        ThreadPoolExecutor poolExecutor = new ThreadPoolExecutor(0 /* corePoolSize */,
                1 /* maximumPoolSize */, 10000 /* keepAliveTime */, TimeUnit.MILLISECONDS,
                new LinkedBlockingDeque<Runnable>(), new PriorityThreadFactory("fonts-androidx",
                Process.THREAD_PRIORITY_BACKGROUND));
        poolExecutor.allowCoreThreadTimeOut(true);
        executor = poolExecutor;
    }

    public static FontResult fetchTypeface(final String cacheKey, final Context context,
            FontRequest request, final int style) {
        // Only the key is used for lookup, so two requests with different styles share an entry
        // unless their keys differ.
        Typeface cachedTypeface = typefaceCache.get(cacheKey);
        if (cachedTypeface != null) {
            return new FontResult(cachedTypeface);
        }

        int resultCode;
        FontFetchResult providerResult;
        try {
            providerResult = FontProvider.fetchFonts(
                    context, request, null);
            // The provider's status 0 leads on to checking each font, status 1 maps to -2, and any
            // other status maps to -3.
            switch (providerResult.statusCode) {
                case 0:
                    resultCode = 0;
                    FontInfo[] infos = providerResult.fonts;
                    // A successful fetch with a null or empty font array is reported as code 1.
                    if (infos == null || infos.length == 0) {
                        resultCode = 1;
                    } else {
                        // The first font with a nonzero status decides the code: negative statuses
                        // become -3 and positive ones pass through, so statuses [0, 2, -1] give 2.
                        for (FontInfo info : infos) {
                            int fontResultStatus = info.resultCode;
                            if (fontResultStatus != 0) {
                                if (fontResultStatus < 0) {
                                    resultCode = -3;
                                } else {
                                    resultCode = fontResultStatus;
                                }
                                break;
                            }
                        }
                    }
                    break;
                case 1:
                    resultCode = -2;
                    break;
                default:
                    resultCode = -3;
                    break;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Return immediately here in case when package is not installed.
            return new FontResult(-1);
        }

        // Any nonzero code returns here, before a typeface is created or anything is cached.
        if (resultCode != 0) {
            return new FontResult(resultCode);
        }

        FontInfo[] infos = providerResult.fonts;
        Typeface typeface = TypefaceCreator.impl.createFromFontInfo(context, null, infos, style);
        // A null typeface from the creator is reported as -3 and is not cached.
        if (typeface == null) {
            return new FontResult(-3);
        }
        typefaceCache.put(cacheKey, typeface);
        return new FontResult(typeface);
    }

    /**
     * Carries either a typeface with code 0, or a null typeface with an error code.
     */
    public static final class FontResult {
        public final Typeface typeface;
        public final int resultCode;

        @SuppressLint("WrongConstant")
        public FontResult(Typeface typeface) {
            this.typeface = typeface;
            this.resultCode = 0;
        }

        public FontResult(int resultCode) {
            this.typeface = null;
            this.resultCode = resultCode;
        }
    }
}
