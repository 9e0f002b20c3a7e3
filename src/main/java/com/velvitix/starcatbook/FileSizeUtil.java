/*
 * Sums the bytes of a file, or recursively of every file under a directory, then scales the total
 * by 1024 per unit step and rounds it to two decimals.
 */
package com.velvitix.starcatbook;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 文件或文件夹大小
 */
public class FileSizeUtil {
	/**
	 * @param sizeType 1 B, 2 KB, 3 MB, 4 GB
	 */
	public static double getFileOrFilesSize(String filePath, int sizeType) {
		long size = getSize(new File(filePath));
		double value = size;
		// For example, 1536 bytes with sizeType 2 gives 1.5, and a sizeType of 1 or less leaves
		// plain bytes.
		for (int i = 1; i < sizeType; i++) {
			value /= 1024;
		}
		return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	private static long getSize(File file) {
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		// A missing path or an unreadable directory gives null here and counts as 0.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getSize(child);
			}
		}
		return size;
	}
}
