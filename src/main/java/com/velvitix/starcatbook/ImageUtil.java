/*
 * Crops an image file in place. saveBitmap decodes the file at path while external storage is
 * mounted, asks cutImg for a centred crop 63.5% of the width and 80 pixels shorter than the
 * height, and writes it back over the same file as PNG. cutImg clamps the rectangle to the source,
 * centres it, shifts it right within bounds, rotates while copying, and recycles the source unless
 * the result is that same object.
 */
package com.velvitix.starcatbook;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtil {
	/**
	 * 裁剪图片并覆盖保存到原文件
	 * @param path
	 * @param rectWidth
	 * @param rectHeight
	 * @param degreesToRorate
	 */
	public static void saveBitmap(String path, int rectWidth, int rectHeight,
			float degreesToRorate) {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			File file = new File(path);
			if (file.exists()) {
				try {
					Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
					if (bitmap != null) {
						// Example: a 1000x600 image gives a 635x520 crop; images 80 pixels tall or
						// less keep their full height.
						int height = bitmap.getHeight() > 80 ? bitmap
								.getHeight() - 80 : bitmap.getHeight();
						Bitmap bit = cutImg(bitmap,
								(int) (bitmap.getWidth() * 0.635f), height,
								degreesToRorate);
						if (bit != null) {
							// Opening the stream truncates the file, which is safe here because
							// decoding has already finished.
							OutputStream os = new FileOutputStream(file);
							try {
								// PNG is lossless, so the quality value 90 has no effect.
								bit.compress(Bitmap.CompressFormat.PNG, 90, os);
								bit.recycle();
								os.flush();
							} finally {
								os.close();
							}
						}
						bitmap.recycle();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * 根据需求的大小裁图
	 * 
	 * @param originBitmap
	 * @param rectWidth
	 * @param rectHeight
	 * @return
	 */
	public static Bitmap cutImg(Bitmap originBitmap, final int rectWidth,
			final int rectHeight, float degreesToRorate) {
		// A null or empty source, or a non-positive size, returns null without recycling anything.
		if (!checkBitmap(originBitmap))
			return null;
		if (!checkSize(rectWidth, rectHeight))
			return null;
		Bitmap cutBitmap = null;
		try {
			int originWidth = originBitmap.getWidth();
			int originHeight = originBitmap.getHeight();
			int startX = 0;
			int startY = 0;
			int newRectWidth = rectWidth;
			int newRectHeight = rectHeight;
			// When the request is wider than the source, the crop uses the full width from x 0;
			// the height check below works the same way.
			if (originWidth > newRectWidth) {
				startX = (originWidth - newRectWidth) / 2;
			} else {
				newRectWidth = originWidth;
				startX = 0;
			}
			if (originHeight > newRectHeight) {
				startY = (originHeight - newRectHeight) / 2;
			} else {
				newRectHeight = originHeight;
				startY = 0;
			}
			// 按角度旋转
			Matrix m = new Matrix();          
			// createBitmap applies this matrix to the cropped region, so a non-zero angle yields a
			// rotated copy.
			m.setRotate(degreesToRorate);  
			
			// 右移 20 像素, 但不超出原图
			cutBitmap = Bitmap.createBitmap(originBitmap, Math.min(startX+20, originWidth - newRectWidth), startY,
					newRectWidth, newRectHeight, m, false);
			// createBitmap can hand back the source itself when nothing changes; that case skips
			// this return so the finally block keeps the source alive.
			if (cutBitmap != originBitmap)
				return cutBitmap;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 裁剪结果就是原图时不回收
			if (originBitmap != null && cutBitmap != originBitmap) {
				originBitmap.recycle();
			}
		}
		// Reached only with null after an exception, or with the source itself.
		return cutBitmap;
	}

	private static boolean checkBitmap(Bitmap bitmap) {
		if (bitmap == null)
			return false;
		if (bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
			return false;
		}
		return true;
	}

	private static boolean checkSize(int bWidth, int bHeight) {
		if (bWidth <= 0 || bHeight <= 0) {
			return false;
		}
		return true;
	}
}
