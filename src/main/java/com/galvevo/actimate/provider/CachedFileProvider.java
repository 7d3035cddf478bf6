/*
 * A content provider that hands other apps files from this app's cache directory. openFile is the
 * only override with behaviour; query, insert, update, delete and getType return null or 0. A URI
 * with a single path segment under the provider authority maps to the file of that name in the
 * cache directory. That file is opened read-only whatever mode is requested.
 */
package com.galvevo.actimate.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.galvevo.actimate.net.LogLevel;
import com.galvevo.actimate.net.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CachedFileProvider extends ContentProvider {
    private UriMatcher uriMatcher;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // The "*" pattern matches exactly one path segment, so deeper paths get NO_MATCH and reach
        // the default case.
        uriMatcher.addURI("com.galvevo.actimate.provider", "*", 1);
        return true;
    }

    // delivers an opened file descriptor usable for other apps
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Logger.log(LogLevel.VERBOSE, "CachedFileProvider - openFile", "Called with uri: '" + uri + "'." + uri.getLastPathSegment());

        switch (uriMatcher.match(uri)) {
            case 1:
                String fileLocation = getContext().getCacheDir() + File.separator + uri.getLastPathSegment();
                File file = new File(fileLocation);
                // only files lying directly in the cache directory are handed out
                boolean inCacheDir;
                try {
                    // Canonical paths resolve links and "." or ".." names. A segment of ".."
                    // points to the cache directory's parent, whose own parent is not the cache
                    // directory, so it is refused. A canonicalisation failure is refused as well.
                    inCacheDir = getContext().getCacheDir().getCanonicalFile().equals(file.getCanonicalFile().getParentFile());
                } catch (IOException e) {
                    inCacheDir = false;
                }
                if (!inCacheDir) {
                    throw new FileNotFoundException("Unsupported uri: " + uri.toString());
                }
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            default:
                Logger.log(LogLevel.VERBOSE, "CachedFileProvider - openFile", "Unsupported uri: '" + uri + "'.");
                throw new FileNotFoundException("Unsupported uri: " + uri.toString());
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
