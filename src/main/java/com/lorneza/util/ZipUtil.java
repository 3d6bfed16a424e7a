/*
 * Writes every file of the collection into a new zip at zipFile, naming each entry by the bare
 * file name and copying through one 64 KB buffer.
 */
package com.lorneza.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs files into one zip, each stored under its own name at the top level.
 */
public class ZipUtil {
	private static final int BUFF_SIZE = 64 * 1024;

	public static void zipFiles(Collection<File> resFileList, File zipFile) throws IOException {
		ZipOutputStream zipout = new ZipOutputStream(new BufferedOutputStream(
				new FileOutputStream(zipFile), BUFF_SIZE));
		try {
			byte[] buffer = new byte[BUFF_SIZE];
			for (File resFile : resFileList) {
				// Only the name is kept, so two files with the same name from different folders
				// collide, and ZipOutputStream throws ZipException on the second.
				zipout.putNextEntry(new ZipEntry(resFile.getName()));
				InputStream in = new FileInputStream(resFile);
				try {
					int n;
					while ((n = in.read(buffer)) != -1) {
						zipout.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
				zipout.closeEntry();
			}
		} finally {
			zipout.close();
		}
	}
}
