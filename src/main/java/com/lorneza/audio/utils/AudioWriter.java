/*
 * Records encoded frames into a file in the layout AudioFilePlayer reads: each frame is a 2-byte
 * length followed by its bytes, gathered in memory and written out in batches, and close appends a
 * RecordHeader with the summed payload size and duration as a trailer. As an IRecordListener it
 * receives frames through onRecordFrame and keeps the first and last stamps. start must be called
 * first, since writes are dropped while no stream is open.
 */
package com.lorneza.audio.utils;

import com.lorneza.audio.AudioSDK;
import com.lorneza.audio.record.RecordHeader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AudioWriter implements AudioSDK.IRecordListener
{
	private String				mFilename		= null;
	private FileOutputStream	mFileStream		= null;
	private ByteBuffer			mBuffer			= ByteBuffer.allocate(4096);
	private RecordHeader		mHeader			= new RecordHeader();
	private long				mStartTime		= 0;
	private long				mStopTime		= 0;
	/**
	 * Counts payload bytes only; the 2-byte length prefixes are not included.
	 */
	private int					mFileSize		= 0;
	

	public AudioWriter(String filename)
	{
		mFilename = filename;
	}


	public void start()
	{
		try
		{
			mFileStream = new FileOutputStream(mFilename);
		}
		catch(FileNotFoundException e)
		{
			AudioLog.error("AudioWriter.start, exception=" + e.getMessage());
		}
	}


	public void write(ByteBuffer bf)
	{
		if(mFileStream != null)
		{
			// The length prefix comes from bf's limit, while put copies bf's remaining bytes and
			// advances its position.
			mFileSize += bf.limit();

			try
			{
				mBuffer.putShort((short)bf.limit());
				mBuffer.put(bf);
				if(mBuffer.position() > 1024)
				{
					mFileStream.write(mBuffer.array(), 0, mBuffer.position());
					mFileStream.flush();
					((Buffer)mBuffer).clear();
				}
			}
			catch(IOException e)
			{
				AudioLog.error("AudioWriter.write, exception=" + e.getMessage());
			}
		}
	}
	
	
	public void write(byte[] buf, int offset, int len)
	{
		if(mFileStream != null)
		{
			mFileSize += len;

			try
			{
				mBuffer.putShort((short)len);
				// A null or empty frame still records a zero length, which the player turns into
				// silence.
				if(buf != null && len != 0){
					mBuffer.put(buf, offset, len);
				}
				// Data goes to the file once more than 1024 bytes are buffered; smaller leftovers
				// wait for close.
				if(mBuffer.position() > 1024)
				{
					mFileStream.write(mBuffer.array(), 0, mBuffer.position());
					mFileStream.flush();
					((Buffer)mBuffer).clear();
				}
			}
			catch(IOException e)
			{
				AudioLog.error("AudioWriter.write, exception=" + e.getMessage());
			}
		}
	}
	

	public void close()
	{
		// Duration is the difference between the last and first stamps seen in onRecordFrame.
		close((int)(mStopTime - mStartTime));
	}

	
	public void close(int duration)	{
		if(mFileStream == null)
		{
			AudioLog.error("AudioWriter.close, mFileStream == null.");
		}
		else
		{
			try
			{
				mHeader.setFileSize(mFileSize);
				mHeader.setDuration(duration);
				// The header is marshalled after any buffered frames, so it lands at the end of
				// the file.
				mHeader.marshall(mBuffer);
				if(mBuffer.position() != 0)
				{
					mFileStream.write(mBuffer.array(), 0, mBuffer.position());
					((Buffer)mBuffer).clear();
				}

				mFileStream.close();
				mFileStream = null;
			}
			catch(IOException e)
			{
				AudioLog.error("AudioWriter.close, exception=" + e.getMessage());
			}
			finally
			{
				// The stream is still open here only when a write above failed, so it is closed
				// anyway.
				if(mFileStream != null)
				{
					try
					{
						mFileStream.close();
					}
					catch(IOException e)
					{
						AudioLog.error("AudioWriter.close, exception=" + e.getMessage());
					}
					mFileStream = null;
				}
			}
		}
	}


	/**
	 * Closes and deletes the partial file instead of writing a header.
	 */
	public void cancel()
	{
		if(mFileStream == null)
		{
			AudioLog.error("AudioWriter.cancel, mFileStream == null.");
		}
		else
		{
			try
			{
				mFileStream.close();
				File f  = new File(mFilename);
				f.delete();
			}
			catch(IOException e)
			{
				AudioLog.error("AudioWriter.cancel, exception=" + e.getMessage());
			}
		}
	}

	
	public String getFileName()
	{
		return mFilename;
	}


	@Override
	public void onInitError()
	{
	}


	@Override
	public void onRecordFrame(long stamp, byte[] buf, int offset, int len)
	{
		// Zero marks that no frame has arrived yet.
		if(mStartTime == 0)
		{
			mStartTime = stamp;
		}
		
		write(buf, offset, len);
		mStopTime = stamp;
	}
}
