/*
 * Crash log directory under the app's files, computed at class load so MainApplication must
 * already exist, plus a file-exists check.
 */
package com.veldania.priritor.filemanager;

import com.veldania.priritor.MainApplication;

import java.io.File;

public class FileUtils {

	/** 崩溃日志目录，以分隔符结尾 */
	public static String crashDir = new File(MainApplication.getInstance().getFilesDir(), "crash")
			.getAbsolutePath() + File.separator;

	public static boolean ifExistFile(String path) {
		return new File(path).exists();
	}
}
