/*
 * Resolves a picture Uri from a gallery or document picker to a path on disk. There are three
 * cases: document Uris from external storage or the media provider, plain content Uris, and file
 * Uris. Content lookups go through getDataColumn, which reads the media data column of the first
 * matching row.
 */
package com.quabezo.park.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 把相册返回的 Uri 转成文件路径（4.4 及以上的文档 Uri 也可）
 */
public class GalleryAddressTool {

	/**
	 * @return 文件路径，无法解析时为 null
	 */
	public static String getPath(Context context, Uri uri) {
		if (DocumentsContract.isDocumentUri(context, uri)) {
			// A document id has the form "type:rest", so split[0] is the volume or media type and
			// split[1] is the path or row id.
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				// primary:DCIM/xxx.jpg
				if ("primary".equalsIgnoreCase(split[0])) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				// image:123
				return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Images.Media._ID + "=?", new String[] { split[1] });
			}
			// Document Uris from any other provider, or from a volume other than primary, give
			// null.
			return null;
		}
		// A plain content Uri is queried with no selection, so its own row supplies the path.
		if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		}
		if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/**
	 * Queries only the data column and returns it from the first row. A null cursor or an empty
	 * result gives null.
	 */
	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
		if (cursor == null) {
			return null;
		}
		try {
			if (cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			return null;
		} finally {
			// The cursor is closed in finally, so it is released even when the column lookup
			// throws.
			cursor.close();
		}
	}
}
