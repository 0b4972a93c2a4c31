/*
 * Resolves a typeface for an id by checking a shared 16-slot cache first, and on a miss fetches
 * font info through FontProvider on the caller's thread. The fetch status and the per-font codes
 * are folded into one result code, and a typeface is built from the fonts only when that code is
 * 0. Successful builds are stored under the id. The class also holds process-wide state: a
 * single-worker executor, a lock object and a pending-reply list, all created once when the class
 * loads.
 */
package font;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import base.FetchResult;

import cache.ReplyList;
import cache.ResultCache;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import request.FontRequest;

import typeface.TypefaceBuilder;

public abstract class FontLoader {
    /**
     * Shared by every requestFont call, keyed by the caller's id; only successfully built
     * typefaces are put here.
     */
    public static final ResultCache fontCache = new ResultCache(16);
    public static final ThreadPoolExecutor executor;
    public static final Object lock = new Object();
    public static final ReplyList pendingReplies = new ReplyList();

    static {
        FontThreadFactory factory = new FontThreadFactory();
        factory.name = "fonts-androidx";
        factory.priority = 10;

        // With 0 core threads, a maximum of 1 and an unbounded deque, at most one worker runs, so
        // queued tasks execute one at a time in submission order.
        ThreadPoolExecutor tpe = new ThreadPoolExecutor(
                0,
                1,
                10L,
                TimeUnit.SECONDS,
                new LinkedBlockingDeque<>(),
                factory
        );
        // Lets the idle worker end after the 10-second keep-alive, so no thread stays alive
        // between bursts of work.
        tpe.allowCoreThreadTimeOut(true);
        executor = tpe;
    }

    /**
     * Returns a cached typeface when present; a missing provider package gives -1, and otherwise
     * the code from the block below or the built typeface. The value n goes only to the typeface
     * builder.
     */
    public static LoadResult requestFont(final String id, final Context context, final FontRequest request, final int n) {
        final ResultCache fontCache = FontLoader.fontCache;
        final Typeface typeface = (Typeface) fontCache.get(id);
        if (typeface != null) {
            return new LoadResult(typeface);
        }
        FetchResult fetch;
        try {
            fetch = FontProvider.fetch(context, request);
        } catch (PackageManager.NameNotFoundException ex) {
            return new LoadResult(-1);
        }
        final int status = fetch.status;
        // Derive a result code from the fetch status and the code of each font
        int resultCode = 1;
        // Traced cases: status 0 with codes [0, 0] gives 0; codes [0, 5, -1] give 5 because the
        // loop stops at the first non-zero; [-4] gives -3; a null or empty array keeps 1; status 1
        // gives -2; any other status gives -3.
        resolved:
        {
            fontsOk:
            {
                if (status == 0) {
                    final FontInfo[] array = (FontInfo[]) fetch.value;
                    if (array == null) {
                        break resolved;
                    }
                    if (array.length == 0) {
                        break resolved;
                    }
                    final int length = array.length;
                    for (int i = 0; i < length; ++i) {
                        final int resultCode2 = array[i].resultCode;
                        if (resultCode2 != 0) {
                            if (resultCode2 < 0) {
                                resultCode = -3;
                            } else {
                                resultCode = resultCode2;
                            }
                            break resolved;
                        }
                    }
                    break fontsOk;
                }
                if (status == 1) {
                    resultCode = -2;
                    break resolved;
                }
                resultCode = -3;
                break resolved;
            }
            // Reached only through break fontsOk, after every font reported code 0.
            resultCode = 0;
        }
        if (resultCode != 0) {
            return new LoadResult(resultCode);
        }
        final FontInfo[] fonts = (FontInfo[]) fetch.value;
        final Typeface buildTypeface = TypefaceBuilder.instance.buildTypeface(context, fonts, n);
        // A failed build returns -3 without caching, so the next call with the same id fetches
        // again.
        if (buildTypeface == null) {
            return new LoadResult(-3);
        }
        fontCache.put(id, buildTypeface);
        return new LoadResult(buildTypeface);
    }
}
