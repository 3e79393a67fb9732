/*
 * Reads a whole file into a UTF-8 string and turns every read failure into a null result instead
 * of an exception.
 */
package com.veldania.priritor.trade.util;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class TradeFileUtils {

	/** 文件的全部文本（UTF-8）；文件为 null、不存在或读不出时为 null */
	public static String readDataFromFile(File file) {
		// isFile rejects directories and missing paths before any read is tried.
		if (file == null || !file.isFile()) {
			return null;
		}
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
