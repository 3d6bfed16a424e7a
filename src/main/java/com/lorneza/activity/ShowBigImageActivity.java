/*
 * Shows a full-screen, swipeable pager of images whose names arrive in the "fileName" extra, with
 * an action bar titled "current/total". For the "buddyLog" and "groupLog" sources it opens on the
 * page named by "currentFile" and passes the "imgDir" map to the adapter. full() alternates
 * between showing the status bar and sliding the action bar in, and sliding the bar out and then
 * hiding both, with the enable field recording which step comes next. The activity registers
 * itself with UIService while alive. The public refreshViewPager puts a newly fetched bitmap into
 * the page view tagged with that file name.
 */
package com.lorneza.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorneza.adapter.ShowBigImageViewPagerAdapter;
import com.lorneza.image.ImageService;
import com.lorneza.widget.TopcallActionBar;
import com.syrotix.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

public class ShowBigImageActivity extends BaseActivity {
    private ViewPager mViewPager = null;
    /**
     * True means the next full() call shows the bars and false means it hides them; onCreate's own
     * call leaves it false.
     */
    private boolean enable = true;
    private TopcallActionBar mActionBar = null;
    /**
     * Used as the action bar's top margin so the bar is pushed down by the height the caller
     * supplied.
     */
    private int mStatusBarHeight = 0;
    private ShowBigImageViewPagerAdapter mAdapter = null;
    private ArrayList<String> mFiles = new ArrayList<String>();
    private String mFrom = "";
    /**
     * Stays an empty map unless the source is one of the two log types.
     */
    private HashMap<String, Integer> mImgDir = new HashMap<String, Integer>();
    private int mCurrentPos;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrentPos = 0;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.view_show_big_image);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mStatusBarHeight = bundle.getInt("statusBarHeight", 0);
            mFiles = bundle.getStringArrayList("fileName");
            mFrom = bundle.getString("from");
            if (mFrom.equals("buddyLog") || mFrom.equals("groupLog")) {
                String currentFile = bundle.getString("currentFile");
                HashMap<String, Integer> imgDir = (HashMap<String, Integer>) bundle
                        .getSerializable("imgDir");
                mImgDir = imgDir;
                // Every match overwrites mCurrentPos, so with duplicate names the last one wins:
                // for files a, b, a and currentFile a it ends at 2. With no match it stays 0.
                for (int i = 0; i < mFiles.size(); i++)
                    if (mFiles.get(i).equals(currentFile))
                        mCurrentPos = i;
            }
        }
        initActionbar();
        // Must follow initActionbar because full() animates mActionBar. With enable still true,
        // this call clears full-screen mode and slides the bar in.
        full();

        mAdapter = new ShowBigImageViewPagerAdapter(this, mFiles, mFrom,
                mImgDir);
        mViewPager = (ViewPager) findViewById(R.id.viewpager_show_big_image);
        mViewPager.setAdapter(mAdapter);
        // Set before the listener is attached, so the initial title comes from onResume rather
        // than onPageSelected.
        mViewPager.setCurrentItem(mCurrentPos);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrollStateChanged(int state) {

            }

            public void onPageScrolled(int position, float percent, int pixel) {

            }

            public void onPageSelected(int position) {
                // The title is built from getCurrentItem() plus one and the adapter count; on the
                // third of five pages it reads "3/5".
                mActionBar.setTitle(new StringBuilder(String
                        .valueOf(mViewPager.getCurrentItem() + 1)).append("/")
                        .append(mAdapter.getCount()).toString());
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        UIService.getInstance().setShowBigImageActivity(this);
        UIService.getInstance().setViewId(UIService.UI_VIEW_SHOW_BIG_IMAGE);
        // Recomputed on every resume so the title is correct when the screen first appears or is
        // returned to.
        mActionBar.setTitle(new StringBuilder(String.valueOf(mViewPager
                .getCurrentItem() + 1)).append("/").append(mAdapter.getCount())
                .toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UIService.getInstance().setShowBigImageActivity(null);
    }

    private void initActionbar() {
        mActionBar = (TopcallActionBar) findViewById(R.id.action_bar);
        // The cast means the action bar's parent in the layout has to be a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mActionBar
                .getLayoutParams();
        lp.topMargin = mStatusBarHeight;
        mActionBar.setLayoutParams(lp);
        mActionBar.setActionListener(new TopcallActionBar.onActionListener() {
            @Override
            public void onActionClicked(View view, int actionId) {
                onActionItemClick(view, actionId);
            }
        });
        setActionBar(mActionBar);
    }

    private void onActionItemClick(View view, int actionId) {
        switch (actionId) {
        case TopcallActionBar.HOME:
            finish();
            break;
        }
    }

    /** 全屏设置 */
    public void full() {
        if (enable) {// 全屏

            // 显示状态栏
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // The flag is removed from the window attributes, and the numeric flag below is
            // cleared as well; the hiding branch sets both again.
            lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(lp);
            getWindow().clearFlags(65536);
            // 显示动作条(activity_bar)

            mActionBar.setVisibility(View.VISIBLE);

            // The Y offset goes from -1 to 0 of the bar's own height, so the bar slides down from
            // just above its place over 500 ms. fillAfter keeps it where the animation ends.
            TranslateAnimation ta = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -1,
                    Animation.RELATIVE_TO_SELF, 0);
            ta.setDuration(500);
            ta.setFillAfter(true);
            mActionBar.startAnimation(ta);

        } else {// 非全屏

            // The Y offset goes from 0 to -1 of the bar's own height, so the bar slides up out of
            // view.
            TranslateAnimation ta = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -1);
            ta.setDuration(500);
            ta.setFillAfter(true);
            mActionBar.startAnimation(ta);

            // 监听动画时间
            ta.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // 隐藏状态栏
                    WindowManager.LayoutParams lp = getWindow()
                            .getAttributes();
                    lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    getWindow().setAttributes(lp);
                    getWindow().addFlags(65536);

                    // 隐藏动作条(activity_bar)
                    mActionBar.setVisibility(View.GONE);
                }
            });
        }
        // The flip happens at once, even though hiding waits for the animation, so a second call
        // during the slide-out already takes the showing branch.
        enable = !enable;
    }

    // 比较文件名的大小
    Comparator<String> comparator = new Comparator<String>() {
        @Override
        public int compare(String lhs, String rhs) {
            // Each name is reduced to the digits between its last '-' and last '.', so
            // "pic-42.jpg" compares as 42.
            long t1 = Long.parseLong(lhs.substring(lhs.lastIndexOf('-') + 1,
                    lhs.lastIndexOf('.')));
            long t2 = Long.parseLong(rhs.substring(rhs.lastIndexOf('-') + 1,
                    rhs.lastIndexOf('.')));
            return (t1 > t2) ? 1 : -1;
        }
    };

    public void refreshViewPager(String filename) {
        // Finds a view only if a page carrying that tag is currently attached to the pager.
        ImageView iv = (ImageView) mViewPager.findViewWithTag(filename);
        Bitmap bmp = ImageService.getInstance().getIMPicImage(filename,
                true);
        // When either the bitmap or the page view is missing, nothing changes.
        if (bmp != null && iv != null)
            iv.setImageBitmap(bmp);
    }
}
