package com.welmerex.gaea.client.util;

import android.content.Context;

import com.welmerex.gaea.client.model.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtil {
	/** A file on disk (an absolute path, or one under the root path) when it exists, else an asset; null when unreadable. */
	public static String readFile(String path, Context context) {
		if (path == null) {
			return null;
		}
		File file = new File(path);
		if (!file.isAbsolute() || !file.isFile()) {
			file = new File(AppConfig.getRootPath() + path);
		}
		try (InputStream in = file.isFile() ? new FileInputStream(file)
				: context.getAssets().open(path.startsWith("/") ? path.substring(1) : path)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}

	/** As readFile, after resolving a "sys:" path. */
	public static String readFileContent(String path, Context context) {
		return path == null ? null : readFile(CommonUtil.resolvePath(path), context);
	}

	public static boolean copyFile(File from, File to) {
		try {
			to.getParentFile().mkdirs();
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
