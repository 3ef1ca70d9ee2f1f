/*
 * Helpers for files that come in as urls or uris: a file name guessed from a download's url and
 * headers, and a local path for a file or content uri.
 */
package com.bratevia.launcher.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.URLUtil;

public class RealPathUtil {

    public static String guessFileName(String url, String contentDisposition, String mimeType) {
        // Delegates to URLUtil, which uses the Content-Disposition header, the url and the mime
        // type.
        return URLUtil.guessFileName(url, contentDisposition, mimeType);
    }

    /**
     * The file system path behind a file: or content: uri, or null when there is none.
     */
    public static String getRealPath(Context context, Uri uri) {
        // A file uri already carries the path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // Asks the provider for its DATA column, the one that holds a file path.
            String[] projection = {MediaStore.MediaColumns.DATA};
            // try-with-resources closes the cursor. query may return null, which the check below
            // turns into a null result.
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    // A provider that has no DATA column gives a negative index and a null path.
                    return index >= 0 ? cursor.getString(index) : null;
                }
            } catch (Exception e) {
                // Any failure of the query is printed and ends in null, like an empty result.
                e.printStackTrace();
            }
        }
        // Uris with other schemes, empty results and failures all return null.
        return null;
    }
}
