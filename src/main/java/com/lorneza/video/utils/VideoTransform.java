/*
 * Rotates a planar frame by 90 or 270 degrees, with a full-size luma plane followed by two
 * quarter-size chroma planes at width*height and width*height*5/4. The result is height wide and
 * width tall, so dst must hold width*height*3/2 bytes. Each chroma sample is copied once per 2x2
 * luma block, when both i and j are even.
 */
package com.lorneza.video.utils;

public class VideoTransform {

	public static byte[] rotate270DegreeYv12(byte[] dst, byte[] src, int width,
			int height) {
		int s = 0, i, j;
		final int vOffset = width * height;
		final int uOffset = width * height * 5 / 4;

		for (i = 0; i < width; i++) {
			for (j = 0; j < height; j++) {
				// Example: for width 4, i=0 and j=0 read s=3, so the top-right pixel becomes the
				// first pixel of the output.
				s = j * width + (width - 1 - i);
				dst[i * height + j] = src[s];
				if ((i % 2 == 0) && (j % 2 == 0)) {
					dst[(i / 2) * height / 2 + (j / 2) + vOffset] = src[(j / 2)
							* width / 2 + (width / 2 - 1) - (i / 2)
							+ vOffset];
					dst[(i / 2) * height / 2 + (j / 2) + uOffset] = src[(j / 2)
							* width / 2 + (width / 2 - 1) - (i / 2)
							+ uOffset];
				}
			}
		}

		return dst;
	}
	
	public static byte[] rotate90DegreeYv12(byte[] dst, byte[] src,
			int width, int height) {

		final int vOffset = width * height;
		final int uOffset = width * height * 5 / 4;
		int i, j;
		
		for (i = 0; i < width; i++) {
			for (j = 0; j < height; j++) {
				// Example: for height 2, i=0 and j=0 read src[width], the bottom-left pixel, into
				// the first output byte.
				dst[i * height + j] = src[(height - 1 - j) * width + i];
				if ((i % 2 == 0) && (j % 2 == 0)) {
					dst[(i / 2) * height / 2 + (j / 2) + vOffset] = src[(height / 2 - 1 - j / 2)
							* width / 2 + i / 2 + vOffset];
					dst[(i / 2) * height / 2 + (j / 2) + uOffset] = src[(height / 2 - 1 - j / 2)
							* width / 2 + i / 2 + uOffset];
				}
			}
		}

		return dst;
	}
}
