/*
 * Shows a web page passed in the "url" intent extra inside an in-app WebView, with a spinner
 * hidden when loading ends, fails, or a timed task fires. The action bar's overflow menu opens the
 * same URL in an outside app, then closes, or copies it to the clipboard. When the page starts a
 * download, a confirmation dialog lets the user queue it with DownloadManager or close the screen.
 * A broadcast receiver registered at enqueue time waits for that download's completion and, for a
 * finished .apk, launches the package installer and closes. mMgr, mID and mReceiver are the state
 * shared along this download path.
 */
package com.lorneza.activity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lorneza.app.TopcallApplication;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.widget.TopcallActionBar;
import com.lorneza.widget.TopcallDialog;
import com.syrotix.R;

public class WebActivity extends BaseActivity 
{
    private final static int MENU_ID_OPENINIE  = 100;
    private final static int MENU_ID_COPY_LINK = 101;
    
    private TopcallActionBar   mActionBar  = null;
    private WebView            mWebView    = null;
    private MyWebViewClient    mWebClient  = null;
	private MyWebViewDownLoadListener mDownloader = null;
	private ProgressBar 	   mPBLoading  = null;
	/**
	 * The trimmed, scheme-prefixed address actually loaded; the menu actions reuse it.
	 */
	private String             mUrl        = null;
	
	private DownloadManager    mMgr        = null;
	/**
	 * Id of the most recently queued download; 0 means none, and the receiver ignores broadcasts
	 * until it is set. A second download replaces it, so only the latest completion is acted on.
	 */
	private long               mID         = 0;


	@Override  
    protected void onCreate(Bundle savedInstanceState) 
	{  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.view_web);
  
        mActionBar = (TopcallActionBar)findViewById(R.id.action_bar);
        // The Integer.MAX_VALUE entry is the overflow anchor; the two items below are attached to
        // the view it returns.
        View moreView = mActionBar.addMenu(R.drawable.more, Integer.MAX_VALUE);
        mActionBar.addMenuMoreItem(MENU_ID_OPENINIE, getResources().getDrawable(R.drawable.btn_chrome), getResources().getString(R.string.str_web_openinie),  moreView);
        mActionBar.addMenuMoreItem(MENU_ID_COPY_LINK, getResources().getDrawable(R.drawable.btn_copy), getResources().getString(R.string.str_web_copy_link),  moreView);
        mActionBar.setActionListener(new TopcallActionBar.onActionListener()
        {
            public void onActionClicked(View view, int id)
            {
            	onActionListner(id);
            }
        });  
        setActionBar(mActionBar);
        
        mWebView = (WebView) findViewById(R.id.wv_content);
		// Wide viewport with overview mode makes pages sized for desktop start zoomed out to fit
		// the screen width.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
        
		mWebClient = new MyWebViewClient();
		mWebView.setWebViewClient(mWebClient);
		mDownloader = new MyWebViewDownLoadListener();
		mWebView.setDownloadListener(mDownloader);
        
        mPBLoading = (ProgressBar) findViewById(R.id.pb_loading);
        mUrl  = getIntent().getStringExtra("url");
        // With a missing or empty extra nothing is loaded and the hide task is never queued.
        if(mUrl != null && mUrl.length() > 0)
        {
        	mUrl = mUrl.trim();
        	if(!mUrl.toLowerCase().startsWith("http") && !mUrl.toLowerCase().startsWith("https"))
    			mUrl = "http://" + mUrl;
        	ProtoLog.log("WebActivity.onCreate, url=" + mUrl);
    		mWebView.loadUrl(mUrl);
    		HidePBTask task = new HidePBTask();
    		// Queues HidePBTask with a 5000 delay so the spinner goes away even if neither page
    		// callback arrives.
    		postTask(task, 5000);
        }
    }

	@Override  
    public void onResume() 
	{  
		super.onResume();  
		UIService.getInstance().setViewId(UIService.UI_VIEW_WEB);
		UIService.getInstance().setWebActivity(this);
        mActionBar.setTitle(R.string.str_view_web);
    }  
    
	@Override  
	public void onDestroy() 
    {  
		super.onDestroy();  
		UIService.getInstance().setWebActivity(null);
		
		// The receiver is registered only once a download is queued, and unregistering one that
		// was never registered throws; the empty catch covers screens where nothing was
		// downloaded.
		try{
			if(mReceiver != null)
				unregisterReceiver(mReceiver);
		}catch(Exception e){}
    }  

    private void onActionListner(int id)
    {
    	switch(id)
       	{
    		case TopcallActionBar.HOME:
    			finish();
    			break;
    			
    		case MENU_ID_OPENINIE:
    			onMenuOpenInIE();
    			// Closes this screen once the outside app has been asked to show the page.
    			finish();
    			break;
    		
    		case MENU_ID_COPY_LINK:
    			onMenuCopyLink();
    			break;
    			
    		default:
    			break;
       	}
    }
    
    private void onMenuOpenInIE()
    {
		Uri uri = Uri.parse(mUrl);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
	   try{
	    		// Any failure to start an outside viewer, such as no app handling the intent, is
	    		// swallowed and leaves no message.
	    		startActivity(it);
        }catch(Exception e){}
    }
    
	private void onMenuCopyLink()
    {
		// A null label is allowed; only the text of mUrl goes on the clipboard.
		android.content.ClipData cd = android.content.ClipData.newPlainText(null, mUrl);
    	ClipboardManager cmb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);         
    	cmb.setPrimaryClip(cd);
    }
    

    
	private class MyWebViewClient extends WebViewClient 
	{
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{
			// Loading the link in the same WebView and returning true keeps navigation inside this
			// activity instead of handing it to another app.
			view.loadUrl(url);
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) 
		{
			ProtoLog.log("WebActivity.onPageFinished, url=" + url);
			mPBLoading.setVisibility(View.GONE);
		}
		
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
		{
			ProtoLog.log("WebActivity.onReceivedError, err=" + description);
			// Errors only hide the spinner; the WebView shows whatever it rendered for the
			// failure.
			mPBLoading.setVisibility(View.GONE);
		}
	}
	
	private class HidePBTask implements Runnable
	{
		public void run()
		{
			mPBLoading.setVisibility(View.GONE);
		}
	}
	
	private class MyWebViewDownLoadListener implements DownloadListener 
	{
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) 
        {  
        	ProtoLog.log("WebActivity.onDownloadStart, url=" + url);
        	final String furl = url;
            // The message is the confirm text followed by a line break and the download URL, so
            // the user sees what will be fetched.
            TopcallDialog dialog = new TopcallDialog(TopcallApplication.context(), getWindow().getDecorView(), "", getString(R.string.str_web_download_confirm) + " \r\n" + furl, TopcallDialog.STYLE_GREEN_RED); 
        	dialog.setOnBtnClickListener(new TopcallDialog.OnBtnClickListener()
            {
                public void onBtnClick(int id)
                {
                	switch(id)
                	{
                		case TopcallDialog.ID_POSITIIVE_BTN:
                			downloadFile(furl);
                			break;
                			
                		case TopcallDialog.ID_NEGATIVE_BTN:
                			// Declining closes the whole screen, not only the dialog.
                			finish();
                			break;
                	}
                }
            });
        	try{
        		// A failure to show the dialog is swallowed, and then nothing is downloaded.
        		dialog.show(true);
        	}catch(Exception e){}
        }
	}
	
  	private void downloadFile(String url)
  	{
  		if(url != null)
  		{
  			// The DownloadManager is fetched on the first download and reused afterward.
  			if(mMgr == null)
			{
  				mMgr = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
			}
  			
  			if(mMgr != null)
			{
				Uri resource = Uri.parse(url);
				String filename = resource.getLastPathSegment();
				if(filename == null)
					filename = URLUtil.guessFileName(url, null, null);
				DownloadManager.Request request = new DownloadManager.Request(resource);
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
				// Allowed over Wi-Fi or mobile data, but not while roaming.
				request.setAllowedOverRoaming(false);
				MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
				// The MIME type comes only from the URL's extension and may be null when the
				// extension is unknown.
				String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
				request.setMimeType(mimeString);
				request.setShowRunningNotification(true);
				request.setVisibleInDownloadsUi(true);
				request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
				mID = mMgr.enqueue(request);
				
				// Registered after each enqueue; the receiver then filters on mID.
				registerReceiver(mReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
			}
  		}
  	}
  	
  	private void onDownloadFinished(String file)
  	{
  		// Only a finished .apk triggers any action; any other file is left in Downloads and the
  		// screen stays open.
  		if(file != null && file.toLowerCase().endsWith(".apk"))
  		{
  			Uri uri = Uri.parse(file);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The package-archive type makes the system offer its installer for the local file
			// URI.
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			startActivity(intent);
  			finish();
  		}
  	}
  	
  	private BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Guards against completion broadcasts that arrive before this screen has queued a
			// download.
			if(mMgr == null || mID == 0)
				return;
			
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			if(id == mID)
			{
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(mID);
				Cursor c = mMgr.query(query);
				// Only STATUS_SUCCESSFUL is handled; failed downloads and an empty result are
				// ignored, and the cursor is closed in every matching case.
				if(c.moveToFirst())
				{
					int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
					switch (status) 
					{
	                    case DownloadManager.STATUS_SUCCESSFUL:
	                    	String file = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
  							onDownloadFinished(file);
	                    	break;
					}
				}
				c.close();
			}	
		}
	};
}
