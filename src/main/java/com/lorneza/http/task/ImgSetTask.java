/*
 * Uploads a local image as the user's portrait and, if the upload succeeds, sends a follow-up GET
 * carrying the uid and mSeq. run first checks that the file exists, then uploadUrl posts it as
 * multipart/form-data and reports 0, 1 or 100 through onUploadPortraitRes. uploadUrl hands its
 * outcome back to run through flag_uploadSucceed, which decides whether updateImgSeq runs. A
 * missing file produces no request and no callback.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.JSONObjectWrapper;
import com.lorneza.http.util.NetMonitor;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImgSetTask extends HttpBaseTask{

	private HttpMgr mHttpMgr = null;
	private int mUid = 0;
	private int mSeq = 0;
    private String mLocal = null;
    /**
     * The flag starts true and is set on every path through uploadUrl, so when run reads it, it
     * reflects the upload that just ran.
     */
    private boolean flag_uploadSucceed =true;
    
	public ImgSetTask(HttpMgr mgr, int uid, String local)
	{
		super("ImgSetTask");
		
		this.mHttpMgr = mgr;
		this.mUid = uid;
		// mSeq is assigned only here, and updateImgSeq sends this value as is.
		this.mSeq = 0;
		this.mLocal = local;
	}
	
	@Override
	public void run()
	{
		ProtoLog.log("ImgSetTask.run, local="+mLocal);

        File file = new File(mLocal);
        if(file.exists())
        {
            uploadUrl(file);
            if(flag_uploadSucceed)
            {
                updateImgSeq();
            }
        }
	}
	
	private void uploadUrl(File file)
	{
        try
        {
    		String Boundary = "--7d021a37605f0";
    		
    		int ret = NetMonitor.detectNetwork(mHttpMgr.getSDK().getContext());
            // With no network, the upload is skipped and 100 is reported.
            if(ret != ProtoConst.NetType.NET_NONE)
            {
	            URL url = new URL("http://img.example/imgset.php");
	            
	            HttpURLConnection theUrlConnection = (HttpURLConnection)url.openConnection();
	            
	            theUrlConnection.setDoOutput(true);
	            theUrlConnection.setDoInput(true);
	            theUrlConnection.setUseCaches(false);
	            // Chunked streaming sends the body without knowing its length in advance and
	            // without buffering the whole file.
	            theUrlConnection.setChunkedStreamingMode(1024);
	            theUrlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + Boundary);
	            
	            DataOutputStream httpOut = new DataOutputStream(theUrlConnection.getOutputStream());
	            FileInputStream reader = null;
	            try
	            {
	            
	            // The single form part is named file, and its filename comes from the uid, so uid
	            // 42 gives 42.png. The content type is always image/png.
	            String header = "--" + Boundary + "\r\n" + 
	                    "Content-Disposition: form-data;" + "name=\"" + "file" + "\"; filename=\""+mUid+".png"+"\"\r\n" + 
	                    "Content-Type: image/png" + "\r\n" + "\r\n";
	            
	            httpOut.write(header.getBytes());
	            
	            reader = new FileInputStream(file);
	            int numBytesToRead = 1024;  
	            int availableBytesToRead;
	            
	            // The file is copied in pieces of at most 1024 bytes, each sized by what the
	            // stream reports as available, with a flush after each piece.
	            while ((availableBytesToRead = reader.available()) > 0) 
	            {
	                byte[] chunk;  
	                if(availableBytesToRead >= numBytesToRead)   
	                {  
	                    chunk = new byte[numBytesToRead];  
	                }   
	                else   
	                {  
	                    chunk = new byte[availableBytesToRead];  
	                }  
	                
	                reader.read(chunk);  
	                httpOut.write(chunk);  
	                httpOut.flush();  
	            } 
	            
	            // The CRLF ends the file part, and the boundary followed by -- closes the
	            // multipart body.
	            httpOut.write( ("\r\n").getBytes());
	            
	            httpOut.write( ("--" + Boundary + "--" + "\r\n").getBytes());
	            
	            httpOut.flush();  
	            }
	            finally
	            {
	                // The output is closed even if writing fails, and the file reader is closed
	                // even if closing the output throws.
	                try
	                {
	                    httpOut.close();
	                }
	                finally
	                {
	                    if(reader != null) reader.close();
	                }
	            }
	            
	            // The response is read only after the body stream is closed, so the whole upload
	            // has already been handed to the connection.
	            InputStream input = theUrlConnection.getInputStream();
	            StringBuilder sc = new StringBuilder();
	            byte[] by = new byte[4096];  
	            int n;
	            while((n = input.read(by)) >= 0)  
	            { 
	                sc.append(new String(by, 0, n)); 
	            }  
	            input.close();
	            
	            ProtoLog.log("ImgSetTask.uploadFile, response="+sc);
	            
	            JSONObjectWrapper obj = new JSONObjectWrapper(sc.toString());
	            
	            int rescode=obj.getInt("rescode");
	            
	            // Both 200 and 0 mean success. The early return keeps the failure report below
	            // from also firing.
	            if(200==rescode||0==rescode) 
	            {
		            mHttpMgr.getSDK().getListener().onUploadPortraitRes(0);
			        flag_uploadSucceed =true;
					return;
				}
	            
	            mHttpMgr.getSDK().getListener().onUploadPortraitRes(1);
	            flag_uploadSucceed =false;
            }
            else
            {
                mHttpMgr.getSDK().getListener().onUploadPortraitRes(100);
                flag_uploadSucceed =false;
            }
        }
        catch (IOException e) 
        {
        	ProtoLog.error("ImgSetTask.uploadFile, IOException ex="+e.getMessage());
            
            mHttpMgr.getSDK().getListener().onUploadPortraitRes(1);
	        
	        flag_uploadSucceed =false;
        }
        catch (Exception e) 
        {
            mHttpMgr.getSDK().getListener().onUploadPortraitRes(1);
        	
        	ProtoLog.error("ImgSetTask.uploadFile, ex="+e.getMessage());
        	
        	flag_uploadSucceed =false;
        }
    }
	
    /**
     * The reply is only logged and failures are swallowed, so the portrait result already reported
     * is left as it was.
     */
    private void updateImgSeq()
    {
        String url = "https://udb.example/uinfoset.php?u="+mUid+"&is="+mSeq;
        ProtoLog.log("ImgSetTask.updateImgSeq, url="+url);		

        try 
        {
            HttpRequest.keepAlive(true);
            String rs = HttpRequest.get(url).connectTimeout(5 * 1000).readTimeout(5 * 1000).body();
            ProtoLog.log("ImgSetTask.updateImgSeq, result="+rs);
        }
        catch (Exception e) 
        {
            ProtoLog.error("ImgSetTask.updateImgSeq, e="+e.getMessage());
        }
    }
}
