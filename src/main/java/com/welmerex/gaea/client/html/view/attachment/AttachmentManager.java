/*
 * Stores downloaded bytes as files and opens them in whatever app views their type. Files go under
 * data/attach/, in a folder named by a hash key, unless a request gives its own save path; each
 * preview method opens the file only when writing it succeeded.
 */
package com.welmerex.gaea.client.html.view.attachment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welmerex.gaea.client.core.datamanager.PendingRequest;
import com.welmerex.gaea.client.core.event.DownloadEvent;
import com.welmerex.gaea.client.model.AppConfig;
import com.welmerex.gaea.client.util.CommonUtil;
import com.welmerex.xloc.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;

/** Downloaded files: kept under data/attach/<md5>/ (or where a save asks) and shown by a viewer app. */
public class AttachmentManager {
	private static final AttachmentManager instance = new AttachmentManager();

	public static AttachmentManager getInstance() {
		return instance;
	}

	/** The comma list of a "filepreview" reply header; empty for none. */
	public String[] parseFilePreviews(String list) {
		// Splits on commas only, keeping spaces: "a, b" gives "a" and " b".
		return list == null || list.length() == 0 ? new String[0] : list.split(",");
	}

	public String getFileMd5(DownloadEvent event) {
		// The key is the url with the page number appended as text, plus the source file url when
		// it has one, so the same download always yields the same hash.
		String key = event.url + event.pageNum;
		if (event.srcFileUrl != null && event.srcFileUrl.length() > 0) {
			key += event.srcFileUrl;
		}
		return CommonUtil.md5(key);
	}

	/** Previews the copy of this download already on the device; false when there is none. */
	public boolean openLocalFile(DownloadEvent event, String md5, Context context, String fileName, String filePreview) {
		// Looks at the path previewFile would write for the same hash and name, so the name must
		// match the one used then.
		File file = attachFile(md5, fileName);
		return file.isFile() && preview(file, context);
	}

	public boolean previewFile(PendingRequest req, byte[] data, String[] filePreviews, Context context, Object ownerView,
			String fileName, String filePreview) {
		// Without a hash on the request, the source url's text is hashed instead.
		String md5 = req.md5 != null ? req.md5 : CommonUtil.md5(String.valueOf(req.sourceUrl));
		File file = attachFile(md5, fileName);
		return write(file, data) && preview(file, context);
	}

	/** Writes the data to the request's save path ("sys:" is the app's folder), or where a download goes. */
	public boolean previewSavedFile(PendingRequest req, byte[] data, String[] filePreviews, boolean saveMode, Context context,
			Object ownerView, String fileName, String filePreview) {
		String path = req.savePath;
		File file;
		if (path == null || path.length() == 0) {
			file = attachFile(req.md5, fileName);
		} else {
			file = new File(CommonUtil.resolvePath(path));
			// A path that is a folder, or ends in a slash, gets the file name added; any other
			// path names the file itself.
			if (file.isDirectory() || path.endsWith("/")) {
				file = new File(file, name(fileName, req.md5));
			}
		}
		return write(file, data) && preview(file, context);
	}

	private static String name(String fileName, String md5) {
		// Only the last part of a path is kept: "docs/a.pdf" becomes "a.pdf"; without a name the
		// hash is used.
		return fileName != null && fileName.length() > 0 ? new File(fileName).getName() : md5;
	}

	private static File attachFile(String md5, String fileName) {
		return new File(AppConfig.getRootPath() + "data/attach/" + md5 + "/" + name(fileName, md5));
	}

	private static boolean write(File file, byte[] data) {
		// Makes missing folders and overwrites any file already there; false when writing fails.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(data);
			return true;
		} catch (IOException e) {
			Logger.debug("file not written: " + file + ": " + e);
			return false;
		}
	}

	/** Hands the file to a viewer app. */
	private static boolean preview(File file, Context context) {
		String type = URLConnection.guessContentTypeFromName(file.getName());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The type is guessed from the file's extension; with no guess any viewer may offer to
		// open it.
		intent.setDataAndType(Uri.fromFile(file), type != null ? type : "*/*");
		// New task, since the context passed in need not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			Logger.debug("no viewer for " + file + ": " + e);
			return false;
		}
	}
}
