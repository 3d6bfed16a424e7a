/*
 * Writes encoded video frames to a file, each as a 4-byte length followed by the frame bytes, and
 * appends a RecordHeader with the total payload size and the duration on close. Frames come in
 * through onVideoRecordFrame or the write methods and gather in a 128 KB buffer that is written
 * out once more than 1024 bytes are pending. start must run first to open the file, and until then
 * writes are ignored. close writes what is left plus the header, and cancel closes and deletes the
 * file.
 */
package com.lorneza.video.utils;

import com.lorneza.video.VideoSDK;
import com.lorneza.video.record.RecordHeader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoWriter implements VideoSDK.IVideoRecordListener {
	private String mFilename = null;
	private FileOutputStream mFileStream = null;
	/**
	 * Each staged frame plus its 4-byte length must fit in the space left here.
	 */
	private ByteBuffer mBuffer = ByteBuffer.allocate(1024 * 128);
	private RecordHeader mHeader = new RecordHeader();

	private long mStartTime = 0, mStopTime = 0;
	private int mFileSize = 0;

	public VideoWriter(String filename) {
		mFilename = filename;
	}

	public void start() {
		try {
			mFileStream = new FileOutputStream(mFilename);
		} catch (FileNotFoundException exp) {
			VideoLog.error("AudioWriter.start, exception=" + exp.getMessage());
		}
	}

	public void write(ByteBuffer bf) {
		if (mFileStream != null) {
			// Counts payload bytes only; the length prefixes are not included.
			mFileSize += bf.limit();
			try {
				mBuffer.putInt(bf.limit());
				mBuffer.put(bf);

				// Example: a 600-byte frame stages 604 bytes and stays; a second one brings it to
				// 1208 and both are written.
				if (mBuffer.position() > 1024) {
					mFileStream.write(mBuffer.array(), 0, mBuffer.position());
					mFileStream.flush();

					mBuffer.clear();
				}
			} catch (IOException exp) {
				VideoLog.error("AudioWriter.write, exception="
						+ exp.getMessage());
			}
		}
	}

	public void write(byte[] buf, int offset, int len) {
		if (mFileStream != null) {
			mFileSize += len;
			try {
				mBuffer.putInt(len);
				mBuffer.put(buf, offset, len);

				if (mBuffer.position() > 1024) {
					mFileStream.write(mBuffer.array(), 0, mBuffer.position());
					mFileStream.flush();
					mBuffer.clear();
				}
			} catch (IOException exp) {
				VideoLog.error("AudioWriter.write, exception="
						+ exp.getMessage());
			}
		}
	}

	public void close() {
		// Duration is the gap between the first and last frame stamps, cast to int, and 0 when no
		// frame arrived.
		close((int) (mStopTime - mStartTime));
	}

	public void close(int duration) {
		if (mFileStream == null) {
			VideoLog.error("AudioWriter.close, mFileStream == null.");
			return;
		}
		try {
			mHeader.setFileSize(mFileSize);
			mHeader.setDuration(duration);
			// The header goes in after any still-staged frames, so it ends the file where
			// VideoFilePlayer looks for it.
			mHeader.marshall(mBuffer);

			if (mBuffer.position() != 0) {
				mFileStream.write(mBuffer.array(), 0, mBuffer.position());
				mBuffer.clear();
			}

			mFileStream.close();
			mFileStream = null;
		} catch (IOException exp) {
			VideoLog.error("AudioWriter.close, exception=" + exp.getMessage());
			try {
				mFileStream.close();
			} catch (IOException ignored) {
			}
			// Cleared on both paths so a later close or cancel only logs.
			mFileStream = null;
		}
	}

	public void cancel() {
		if (mFileStream == null) {
			VideoLog.error("AudioWriter.cancel, mFileStream == null.");
			return;
		}
		try {
			mFileStream.close();
			File f = new File(mFilename);
			f.delete();
		} catch (IOException exp) {
			VideoLog.error("AudioWriter.cancel, exception=" + exp.getMessage());
		}
	}

	@Override
	public void onVideoInitError(int reson) {
	}

	@Override
	public void onVideoRecordFrame(long stamp, byte[] buf, int offset, int len,
			int frameType) {
		// A first stamp of 0 leaves mStartTime at 0, so the next frame's stamp becomes the start.
		if (mStartTime == 0) {
			mStartTime = stamp;
		}
		write(buf, offset, len);
		mStopTime = stamp;
	}

	@Override
	public String getVideoFileName() {
		return mFilename;
	}

	@Override
	public void onVideoPreviewSize(int width, int height) {
	}

}
