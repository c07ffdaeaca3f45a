/*
 * File helpers: a temp folder under the app's cache directory, creating an empty file that
 * replaces any old one, and copying a stream into a file.
 */
package cn.com.selmelin.android.util;

import cn.com.selmelin.android.app.InjectApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	/**
	 * 应用临时目录
	 */
	public static File getTempFolder() {
		File folder = new File(InjectApplication.getApplication().getCacheDir(), "temp");
		// The mkdirs result is ignored; the folder is returned whether it was just created or
		// already existed.
		folder.mkdirs();
		return folder;
	}

	public static File createNewFile(File folder, String name) throws IOException {
		folder.mkdirs();
		File file = new File(folder, name);
		// Any existing file with that name is deleted first, so the returned file starts empty.
		file.delete();
		file.createNewFile();
		return file;
	}

	public static void saveFile(String path, InputStream in) throws IOException {
		OutputStream out = new FileOutputStream(path);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			// Both streams are closed even when copying fails, including the caller's input
			// stream.
			out.close();
			in.close();
		}
	}
}
