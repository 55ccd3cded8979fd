package com.rallavio.lib.pagedata;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.rallavio.lib.database.DocumentData;
import com.rallavio.lib.model.Model;
import com.rallavio.lib.pen.PenData;
import com.rallavio.lib.graphics.image.ImageUtil;
import com.rallavio.lib.log.AppLog;

import java.io.File;
import java.util.Date;

public class PageData implements Model {

	public static String getCacheImagePath(Context context,
			DocumentData document, long pageAddress64) {

		File cacheDir = context.getExternalCacheDir();
		String path = null;
		// Example: document idx 7 and address 12345 give <external cache>/7/12345.png, and the
		// parent folder is created so the caller can write the file at once.
		if (document == null) {
			path = String.format("%s/Unknown/%d.png", cacheDir.toString(),
					pageAddress64);

		} else {
			path = String.format("%s/%d/%d.png", cacheDir.toString(),
					document.idx, pageAddress64);
		}

		File imageFile = new File(path);
		String parentPath = imageFile.getParent();
		File parentDir = new File(parentPath);
		if (!parentDir.exists())
			parentDir.mkdirs();

		AppLog.logDebug("PageData", "TEST:: image path_2 => " + path);
		return path;

	}

	public static String getVectorFilePath(Context context,
			DocumentData documentData, long pageAddress64, boolean bForBackup) {
		String tPath = null;

		// Callers get null, not a path, for a zero or negative address, so they must test the
		// result.
		if (0 >= pageAddress64)
			return tPath;

		// The backup branch is tested first and reads documentData.idx, so a backup request needs
		// a non-null document; the Unknown folder applies only to Inbox paths.
		if (bForBackup)
			tPath = String.format("%s/%d/%d.vg", context.getDir("Backup", 0)
					.toString(), documentData.idx, pageAddress64);
		else if (documentData == null)
			tPath = String.format("%s/Unknown/%d.vg", context.getDir("Inbox", 0).toString(), pageAddress64);
		else {
			tPath = String.format("%s/%d/%d.vg", context.getDir("Inbox", 0).toString(), documentData.idx, pageAddress64);
			Log.d("PageData", "hoyya: tPath -------> " + tPath);
		}
		return tPath;

	}

	public String getImageFileName(long pageAddress64) {
		// The name depends only on the address, e.g. 42 gives 42.png.
		return String.format("%d.png", pageAddress64,
				pageIdx);
	}

	public long pageAddress64;

	public int pageCount;

	public int bookIdx;

	public int documentIdx;

	public int pageIdx;

	public String label;

	public String pageAddress;

	public PageType type;

	public String documentName;

	public String note;

	public Date createDate;

	public Date modifyDate;

	public Date backupDate;

	public float pageWidth;

	public float pageHeight;


	public String imagePath;

	public String tempPath;

	/**
	 * Default thumbnail size; getThumbImage2 overwrites both fields on every call.
	 */
	private int thumbWidth = 355;

	private int thumbHeight = 498;

	public static String getPageCacheImagePath(Context context, PageData page) {
		File cacheDir = context.getExternalCacheDir();

		// Same layout as getCacheImagePath, so both return the same path when page.documentIdx
		// equals the document's idx.
		String iPath = String.format("%s/%d/%d.png", cacheDir.toString(),
				page.documentIdx, page.pageAddress64);

		File imageFile = new File(iPath);
		String parentPath = imageFile.getParent();

		File parentDir = new File(parentPath);
		if (!parentDir.exists())
			parentDir.mkdirs();

		AppLog.logDebug("PageData", "TEST:: image path_1 => " + iPath);

		return iPath;

	}

	// for inbox image path
	public static String getInboxPageImagePath(Context context, PenData pen,
			DocumentData document, long pageAddress64) {
		String path = null;

		// Unlike the cache helpers, this creates no document subfolder; getDir only makes sure the
		// Inbox root exists.
		File dir = context.getDir("Inbox", 0);
		if (document == null)
			path = String
					.format("%s/Unknown/%d.png", dir.toString(),
							pageAddress64);
		else {
			path = String.format("%s/%d/%d.png", dir.toString(),
					document.idx, pageAddress64);
		}
		Log.i("PageData", "getPageImageFilePath to " + path);
		return path;
	}

	public void deleteTempFile() {
		// tempPath must be set before this call, and imagePath before deleteImageFile.
		File tFile = new File(this.tempPath);
		if (tFile.exists())
			tFile.delete();
	}

	public boolean deleteImageFile() {
		File tFile = new File(this.imagePath);
		if (tFile.exists())
			tFile.delete();
		return true;
	}

	public boolean deleteThumbImage2(Context context) {
		String iPath = getThumbImagePath(context);

		File tFile = new File(iPath);
		// True only when a thumbnail existed and was deleted; a missing file gives false.
		if (tFile.exists()) {
			if (tFile.delete()) {
				AppLog
						.logDebug("PageData",
								"[THUMBNAIL] deleteThumbImage() - succeeded");
				return true;
			} else {
				AppLog.logDebug("PageData",
						"[THUMBNAIL] deleteThumbImage() - failed");
			}

		}
		return false;

	}

	public void deleteAllFiles(Context context) {
		// Runs in the order temp, image, thumbnail and ignores each result.
		deleteTempFile();
		deleteImageFile();
		deleteThumbImage2(context);
	}

	public String getThumbImagePath(Context context) {
		// Thumbnails sit under the internal cache, apart from the external cache used for page
		// images; only the cache root is created here, not the <documentIdx> subfolder.
		File cacheDir = context.getCacheDir();
		// create directory for caching data if it doesn't exist.
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}

		return String.format("%s/%d/%d.png", cacheDir.toString(),
				documentIdx, pageAddress64);

	}

	// for thumbnail image
	public Bitmap getThumbImage2(Context context, int width, int height) {
		AppLog.logDebug("PageData", "[thumb] getThumbImage() for "
				+ this.pageAddress);
		// The requested size is stored in the fields before ImageUtil.createThumbnail is called
		// with the thumbnail path.
		thumbWidth = width;
		thumbHeight = height;
		String iPath = this.getThumbImagePath(context);
		AppLog.logDebug("PageData",
				"[thumb] ..... check if thumbnail image for " + iPath);
		return ImageUtil.createThumbnail(iPath, thumbWidth, thumbHeight);
	}

}
