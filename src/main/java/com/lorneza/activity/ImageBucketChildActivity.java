/*
 * Shows a grid of album images passed in by the launching activity and returns the path of the
 * tapped image as its result. onCreate reads the list from the Intent extra under
 * EXTRA_IMAGE_LIST, prepares the shared AlbumHelper with the application context, and then builds
 * the grid in initView. The list must be set before initView runs, because the adapter and the
 * click handler both read dataList. A tap finishes the activity with RESULT_OK and a "path" extra.
 */
package com.lorneza.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lorneza.adapter.ImageBucketAdapter;
import com.lorneza.widget.album.AlbumHelper;
import com.lorneza.widget.album.ImageItem;
import com.syrotix.R;

import java.util.List;

public class ImageBucketChildActivity extends Activity {
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	List dataList;
	GridView gridView;
	ImageBucketAdapter adapter; // 自定义的适配器
	AlbumHelper helper; // 获取相册数据等工作的类

	private static final int INTENT_FROM_SELFINFO = 1;
	private static final int INTENT_GET_ALBUM = 2;

	private int mIsPortrait = 0;
	private int mId = 0;
	private int mFrom = 0;

	
	private void initView() {
		gridView = (GridView) findViewById(R.id.gridview);
		// A ColorDrawable with color 0 is fully transparent, so a tapped cell shows no selector
		// highlight.
		gridView.setSelector(new ColorDrawable(0));
		adapter = new ImageBucketAdapter(this, dataList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View view, int position,
					long id) {
						String path = 	 ((ImageItem) dataList.get(position)).imagePath; 
						// The launching Intent is reused as the result, so its original extras go
						// back to the caller along with the added path.
						Intent intent = getIntent();
						Bundle bundle = new Bundle();  
		                bundle.putString("path", path);  
		                intent.putExtras(bundle);  
		                setResult(Activity.RESULT_OK, intent);
						finish();
					}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_image_bucket_child);
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());

		Intent intent = getIntent();
		// The caller must supply a Serializable list whose elements are ImageItem, because each
		// one is cast to ImageItem when it is tapped.
		dataList = (List) intent.getSerializableExtra(EXTRA_IMAGE_LIST);
		mIsPortrait = intent.getIntExtra("isPortrait", 0);
		mId = intent.getIntExtra("id", 0);
		mFrom = intent.getIntExtra("from", 0);

		initView();
	}
}
