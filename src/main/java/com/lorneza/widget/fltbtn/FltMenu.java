/*
 * Builds a floating fan menu: a plus button plus item buttons that start stacked under it and fly
 * out along an arc anchored at the left, right or centre of the bottom edge. addAllItems first
 * runs one of the init methods to derive sizes and the start point from the layout height and the
 * plus button's background height. It then computes start, far, near and end points for each item
 * and stacks all items at the start point. Tapping the plus button posts one staggered message per
 * item. The handler chains translate animations through those points and re-anchors the layout
 * params after each leg, because every translation is relative to the item's current layout
 * position.
 */
package com.lorneza.widget.fltbtn;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.lorneza.protobase.ProtoLog;
import com.lorneza.util.PhoneHelper;
import com.syrotix.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FltMenu extends RelativeLayout{
	
	/**
	 * These values run 1 to 3 with no gap, which the long-click listener relies on when it maps a
	 * random 0..2 to a position by adding 1.
	 */
	public static final int FLT_LEFT = 1;
	public static final int FLT_RIGHT = 2;
	public static final int FLT_CENTER = 3;
	
	private int mPos = FLT_LEFT;
	
    /**
     * Stagger in milliseconds between items: on expanding, item i starts after i*26 ms, so with 4
     * items the last one starts 78 ms after the first.
     */
    private static final int DELAYED_TIME = 26;
	
	/**
	 * These sizes and the start point are static, so every FltMenu instance shares them, and each
	 * init call overwrites them for all instances.
	 */
	private static int MENULENGTH = 235;
	private static int ITEM_HEIGHT = 0;
	private static int mAddBtnWidth = 0; //加号大圆圈 宽高
    private static int mItemWidth = 0; //其他item宽高
    private static int FAR_LENGTH = 0; //最远距离
    private static int END_LENGTH = 0; // 末尾点的距离
    private static int NEAR_LENGTH = 0; // 从远到近，最后接近起始位置的 点距离
    
    private static FltMenuPoint mStartPoint = null;//起始点---很重要
	private static RelativeLayout.LayoutParams mStartLP = null;//起始点 LP
	
	private List<FltMenuItem> mItems = new ArrayList<FltMenuItem>();//数据
	private FltMenuItem mAddItem = null;
    private boolean isExpand = false; //是否展开 翻转了
    private FltMenuListener mListener = null;
    
    /**
     * Time of the last long-click position change, which the plus button's click listener compares
     * against a 2000 ms window.
     */
    private long mChangePosStamp = 0;   
	
	/**
	 * didSelectedItem receives the tapped item and its index tag; onChangePosition receives the
	 * new FLT_ constant after a long press has already updated mPos.
	 */
	public interface FltMenuListener{
		public void didSelectedItem(FltMenuItem item, int index);
		public void onChangePosition(int pos);
	}

	/**
	 * The menu starts fully transparent and only fades in when addAllItems animates alpha to 1.
	 */
	public FltMenu(Context context, AttributeSet attrs) {
		super(context, attrs);	
		setAlpha(0f);
	}
	
	/**
	 * Ignores unknown or unchanged positions; otherwise rebuilds the layout for the new side, but
	 * only if addAllItems has run before and set mAddItem.
	 */
	public void setPosition(int pos){
		if(pos != FLT_LEFT && pos != FLT_RIGHT && pos != FLT_CENTER){
			return;
		}
		if(pos == mPos){
			return;
		}
		mPos = pos;
		this.removeAllViews();
		if(mAddItem != null){
			FltMenuItem addItem = mAddItem;
			// A fresh list is handed over because addAllItems makes whatever list it receives the
			// new mItems.
			ArrayList<FltMenuItem> items = new ArrayList<FltMenuItem>();
			items.addAll(mItems);
			addAllItems(items, addItem);
		}
	}
	
	//加号按钮的监听事件
	 private View.OnClickListener mBtnAddListener = new View.OnClickListener() {
	        @Override
	        public void onClick(View v){
	        	// A long press that returns false still lets the click fire when the finger lifts,
	        	// so toggling is skipped for 2000 ms after a position change.
	        	long now = System.currentTimeMillis();
	        	if((now - mChangePosStamp) > 2000){
		            isExpand = !isExpand;
		            if (isExpand){
		                expendAnimReal ();
		            } else {
		            	closedAnimReal ();
		            }
	        	}
	        }
	  };
	  
	  // 每个独立的动画按钮的监听事件
	  private View.OnClickListener mBtnItemListener = new View.OnClickListener() {
          @Override
          public void onClick(View v) {

              // The tag set in addAllItems is the item's index in mItems, which the scale
              // listeners use to find the item again.
              FltMenuItem pathAnimItem = (FltMenuItem) v;
              
              // 选中的按钮 放大并透明 并回到中心
              Animation alphaAnimation = new AlphaAnimation(1,0);
              alphaAnimation.setDuration(500);
              AnimationSet animationSet = new AnimationSet(getContext(),null);
              animationSet.addAnimation(alphaAnimation);
              // Scaling the chosen item from 1 to 2 while fading it out; the scale listener snaps
              // it back to the start point when it ends.
              animationSet.addAnimation(getScaleAnim((Integer) pathAnimItem.getTag(),1,2));
              pathAnimItem.startAnimation(animationSet);

              mAddItem.startAnimation(animRotate(-45, 0, 0.5f, 0.5f));
              // 其他按钮的动画
              int curentIndex = (Integer) pathAnimItem.getTag();
              
              int size = mItems.size();
              for (int i = 0; i < size; i++) {
                  if (curentIndex != i) {
                      FltMenuItem tempAnimItem = mItems.get(i);
                      // 缩小并渐渐消失
                      AnimationSet animationSet1 = new AnimationSet(getContext(),null);
                      animationSet1.addAnimation(alphaAnimation);
                      // The other items shrink from 1 to 0 and fade out; they too are re-anchored
                      // at the start point when their scale ends, so no close animation is needed.
                      animationSet1.addAnimation(getScaleAnim((Integer) tempAnimItem.getTag(),1,0));
                      tempAnimItem.startAnimation(animationSet1);
                  }
              }

              //点击监听事件!!!
              if(mListener != null){
            	  mListener.didSelectedItem(pathAnimItem, (Integer) pathAnimItem.getTag());
              }
              // The menu counts as closed straight away, so the next plus tap expands again.
              isExpand = false;
          }
      };
	  
	  public void setListener(FltMenuListener listener){
		  mListener = listener;
	  }
	  
      /**
       * One menu button that carries its own four arc points, set by addAllItems, and the height
       * of its background drawable.
       */
      public static class FltMenuItem extends ImageButton{
    	  private FltMenuPoint mStartPoint = null;
    	  private FltMenuPoint mEndPoint = null;
    	  private FltMenuPoint mNearPoint = null;
    	  private FltMenuPoint mFarPoint = null;
    	  
    	  private int mViewHeight = 0;
    	  
    	  public FltMenuItem(Context context, AttributeSet attrs){
    		  super(context, attrs);  
    	  }

		/**
		 * Recording the drawable's intrinsic height here is what the init methods read through
		 * getViewHeight, so the plus button needs its background set this way before addAllItems,
		 * or every size is derived from 0.
		 */
		public void setBackgroundResource(int resid) {
  		   super.setBackgroundResource(resid);
  		   Drawable drawable = getBackground();
  		   mViewHeight = drawable.getIntrinsicHeight();
  	   	}
    	
    	public FltMenuPoint getStartPoint() {
    		return mStartPoint;
    	}
    	public void setStartPoint(FltMenuPoint startPoint) {
    		mStartPoint = startPoint;
    	}
    	public FltMenuPoint getEndPoint() {
    		return mEndPoint;
    	}
    	public void setEndPoint(FltMenuPoint endPoint) {
    		mEndPoint = endPoint;
    	}
    	public FltMenuPoint getNearPoint() {
    		return mNearPoint;
    	}
    	public void setNearPoint(FltMenuPoint nearPoint) {
    		mNearPoint = nearPoint;
    	}
    	public FltMenuPoint getFarPoint() {
    		return mFarPoint;
    	}
    	public void setFarPoint(FltMenuPoint farPoint) {
    		mFarPoint = farPoint;
    	}
    	public int getViewHeight(){
    		return mViewHeight;
    	}
      }
	  
      public static class FltMenuPoint{
    	  public int x;
    	  public int y;
    	  public FltMenuPoint(int _x,int _y){
    		  x = _x;
    		  y = _y;
    	  }
    	  
    	  public FltMenuPoint(){
    		  
    	  }
    	  public String toString(){
    	    return "MyPoint [x=" + x + ", y=" + y + "]";
    	  }
      }  
	
      /**
       * Posts an empty message whose what is an item index, so each item's animation starts inside
       * the handler after the posted delay.
       */
      public static class FltMenuRunnable implements Runnable{
    	  private volatile int intData = 0;
    	  private Handler mHandler = null;
    	  
    	  public FltMenuRunnable(int data,Handler handler){
    		  intData = data;
    		  mHandler = handler;
    	  }
    	  
    	  public void run(){
    		  mHandler.sendEmptyMessage(intData);
    	  }
      } 
      
      /**
       * Runs on the thread that created the view and animates item msg.what in whichever direction
       * isExpand holds at delivery time.
       */
      private Handler mHandler = new Handler(){
          @Override
          public void handleMessage(Message msg) {
              super.handleMessage(msg);
              int what=msg.what;
              // Guards against indexes that no longer exist, for example when addAllItems swaps in
              // a shorter list while messages are still queued.
              if (mItems.size()>what) {
                  FltMenuItem item = mItems.get(what);
                  // isExpand is read when the message arrives rather than when it was posted, so
                  // tapping again during the stagger changes the animation of the items still
                  // waiting.
                  if (isExpand) {
                      Animation animation = getAnimationByOtherItemExpend((Integer) item.getTag()); // 动画 开始
                      item.startAnimation(animation);
                  }else{
                      RotateAnimation an1=new RotateAnimation(0,360*3,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
                      an1.setDuration(80);
                      Animation anim2= getAnimationByOtherItemClosed((Integer) item.getTag());
                      AnimationSet animationSet=new AnimationSet(getContext(),null);
                      animationSet.addAnimation(an1);
                      animationSet.addAnimation(anim2);
                      // An AnimationSet duration is pushed down to its children, so both the
                      // three-turn spin and the first closing leg run for 260 ms.
                      animationSet.setDuration(260);
                      item.startAnimation(animationSet);
                  }
              }
          }
      };
      
      /**
       * Picks a different position at random, tells the listener, and stamps the time; it does not
       * rebuild the layout itself.
       */
      private View.OnLongClickListener mBtnAddLongListener = new View.OnLongClickListener(){
		  public boolean onLongClick(View v) {
			  boolean randok = false;
			  for(int i = 0; i<100; i++){
				  // Math.random()*100 truncates to 0..99, and %3 gives 0, 1 or 2, so pos+1 is
				  // always one of the three FLT_ constants.
				  int pos = ((int)(Math.random()*100))%3;
				  if((pos+1)!= mPos){
					  mPos = pos+1;
					  randok = true;
					  break;
				  }
			  }
			  // Runs only if all 100 random picks matched the current position; it then cycles
			  // left to centre, right to left, centre to right.
			  if(!randok){
				  switch(mPos){
					  case FLT_LEFT:
						  mPos = FLT_CENTER;
						  break;
					  case FLT_RIGHT:
						  mPos = FLT_LEFT;
						  break;
					  case FLT_CENTER:
						  mPos = FLT_RIGHT;
						  break;
				  }
			  }
			  ProtoLog.log("FltMenu.onLoginClick, change to pos="+mPos);
			  if(mListener != null){
				  mListener.onChangePosition(mPos);
			  }
			  mChangePosStamp = System.currentTimeMillis();
		      return false;
		  }  
	  };
		  
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    // While expanded, any touch that reaches the layout itself closes the menu; while
	    // collapsed, returning false lets touches pass to views underneath.
	    if (isExpand) {
	        isExpand = false;
	        closedAnimReal();
	        return super.onTouchEvent(event);
	    }else {
	        return false;
	    }
	}
	
	/**
	 * Needs the layout params already set, since the init methods read their height, and resets
	 * the menu to collapsed before rebuilding.
	 */
	public void addAllItems(List<FltMenuItem> items, FltMenuItem addItem){
		isExpand = false;

		if(mPos == FLT_LEFT){
			initLeft(addItem);
		}else if(mPos == FLT_RIGHT){
			initRight(addItem);
		}else if(mPos == FLT_CENTER){
			initCenter(addItem);
		}else{
			ProtoLog.error("FltMenu.addAllItems, invalid pos");
			initRight(addItem);
		}
			
		// Views are cleared only after init has read the plus button's size, and items are added
		// before the plus button so it draws on top of them.
		removeAllViews();
		
		//1.添加其他item
		mItems = items;
		// The item arc points below use FAR_LENGTH, NEAR_LENGTH and END_LENGTH, so expanding
		// overshoots to far, drops back to near, and settles at end.
		int size = items.size();
    	for(int i=0; i<size; i++){
    		final FltMenuItem item = items.get(i);
    		item.setStartPoint(mStartPoint);
		  
    		if(mPos ==FLT_LEFT){
    			// Left and right use 90/(size-1) in integer division; a single item uses a step of
    			// 90. With 4 items the step is 30 degrees: item 0 points
    			// straight up and item 3 points straight sideways.
    			double angle = Math.PI / 180 * (90/Math.max(size-1, 1));
    			double dy = Math.sin(angle*i);
    			double dx = Math.cos(angle*i);
    			
    			item.setEndPoint(new FltMenuPoint(mStartPoint.x+(int)(END_LENGTH*dy), mStartPoint.y-(int)(END_LENGTH*dx)));
    			item.setNearPoint(new FltMenuPoint(mStartPoint.x+(int)(NEAR_LENGTH*dy), mStartPoint.y-(int)(NEAR_LENGTH*dx)));
    			item.setFarPoint(new FltMenuPoint(mStartPoint.x+(int)(FAR_LENGTH*dy), mStartPoint.y-(int)(FAR_LENGTH*dx)));
			
    		}else if(mPos == FLT_RIGHT){
    			double angle = Math.PI / 180 * (90/Math.max(size-1, 1));
    			double dy = Math.sin(angle*i);
    			double dx = Math.cos(angle*i);
			
    			item.setEndPoint(new FltMenuPoint(mStartPoint.x-(int)(END_LENGTH*dy), mStartPoint.y-(int)(END_LENGTH*dx)));
    			item.setNearPoint(new FltMenuPoint(mStartPoint.x-(int)(NEAR_LENGTH*dy), mStartPoint.y-(int)(NEAR_LENGTH*dx)));
    			item.setFarPoint(new FltMenuPoint(mStartPoint.x-(int)(FAR_LENGTH*dy), mStartPoint.y-(int)(FAR_LENGTH*dx)));
			
    		}else if(mPos == FLT_CENTER){
    			// The centre fan spreads items over 180/(size+1) degree steps, counted from the
    			// left. With 3 items the step is 45: item 0 points 135 degrees up-left and item 2
    			// points 45 degrees up-right. Integer division makes larger sets lopsided; 6 items
    			// use 25 degree steps, covering 25 to 150 degrees.
    			double angle = Math.PI / 180 * (180/(size+1));
    			double dy = Math.sin(angle*(size-i));
    			double dx = Math.cos(angle*(size-i));
			
    			item.setEndPoint(new FltMenuPoint(mStartPoint.x+(int)(END_LENGTH*dx), mStartPoint.y-(int)(END_LENGTH*dy)));
    			item.setNearPoint(new FltMenuPoint(mStartPoint.x+(int)(NEAR_LENGTH*dx), mStartPoint.y-(int)(NEAR_LENGTH*dy)));
    			item.setFarPoint(new FltMenuPoint(mStartPoint.x+(int)(FAR_LENGTH*dx), mStartPoint.y-(int)(FAR_LENGTH*dy)));
    		}
		  
    		item.setOnClickListener(mBtnItemListener);
			
    		addView(item);
		  
    		// Items are smaller than the plus button, so half the size difference is added to both
    		// margins to centre them under it; with 90 and 80 that is 5 px.
    		LayoutParams layout = new RelativeLayout.LayoutParams(mItemWidth, mItemWidth);
    		layout.topMargin = mStartPoint.y + (mAddBtnWidth-mItemWidth)/2;
    		layout.leftMargin = mStartPoint.x + (mAddBtnWidth-mItemWidth)/2;
    		item.setLayoutParams(layout);
    		// The tag is the index that the handler, the click listener and the scale listeners
    		// all use to look the item up in mItems.
    		item.setTag(i);
    	}//for
    	
		//2.最后添加加号按钮
		mAddItem = addItem;
		addItem.setStartPoint(mStartPoint);
		addItem.setOnClickListener(mBtnAddListener);
		addItem.setOnLongClickListener(mBtnAddLongListener);
	  
		  // The plus button sits exactly at the start point, at full mAddBtnWidth size.
		  LayoutParams lp = new RelativeLayout.LayoutParams(mAddBtnWidth,mAddBtnWidth);
		  lp.topMargin = mStartPoint.y;
		  lp.leftMargin = mStartPoint.x;
		  addItem.setLayoutParams(lp);
			
		  addView(addItem);
		  
		isExpand = false;
		invalidate();
		// Fades the whole menu in over one second.
		this.animate().setDuration(1000).alpha(1).start();
		closeAnimation();
	}

	/**
	 * Anchors the plus button near the left edge, offset by the margin_11dp dimension, with its
	 * bottom 10 px above the layout's bottom.
	 */
	private void initLeft(FltMenuItem item){
		//FltMenu最底部高度 --- 重新开始计算设置点
		MENULENGTH = this.getLayoutParams().height;
		
		ITEM_HEIGHT = item.getViewHeight();
		mAddBtnWidth = ITEM_HEIGHT - 8;
		mItemWidth = mAddBtnWidth*8/9;
		// Example: a layout height of 600 and a drawable height of 98 give a button of 90, items
		// of 80, FAR 400, END 36*10 = 360 and NEAR 36*9 = 324. Integer division is done before the
		// multiply.
		FAR_LENGTH = (MENULENGTH-10-mAddBtnWidth)/5*4;
		END_LENGTH = FAR_LENGTH/11*10;
		NEAR_LENGTH = FAR_LENGTH/11*9;
		// Continuing the example, the start y is 600 - 90 - 10 = 500, leaving room for the 400 px
		// far reach above it.
		mStartPoint = new FltMenuPoint((int)this.getResources().getDimension(R.dimen.margin_11dp),MENULENGTH-mAddBtnWidth-10);
		mStartLP = new RelativeLayout.LayoutParams(ITEM_HEIGHT,ITEM_HEIGHT);
		mStartLP.topMargin = mStartPoint.y;
		mStartLP.leftMargin = mStartPoint.x;
	}
	
	private void initRight(FltMenuItem item){
		//FltMenu最底部高度 --- 重新开始计算设置点
		int width = PhoneHelper.getPhoneWidth(getContext());
		// The sizes match initLeft; only the start point differs.
		MENULENGTH = this.getLayoutParams().height;
		
		ITEM_HEIGHT = item.getViewHeight();
		mAddBtnWidth = ITEM_HEIGHT - 8;
		mItemWidth = mAddBtnWidth*8/9;
		FAR_LENGTH = (MENULENGTH-10-mAddBtnWidth)/5*4;
		END_LENGTH = FAR_LENGTH/11*10;
		NEAR_LENGTH = FAR_LENGTH/11*9;
		// Mirrors initLeft: the plus button's right edge sits one margin_11dp in from the screen
		// width reported by PhoneHelper.
		mStartPoint = new FltMenuPoint(width-mAddBtnWidth-(int)this.getResources().getDimension(R.dimen.margin_11dp),MENULENGTH-mAddBtnWidth-10);
		mStartLP = new RelativeLayout.LayoutParams(ITEM_HEIGHT,ITEM_HEIGHT);
		mStartLP.topMargin = mStartPoint.y;
		mStartLP.leftMargin = mStartPoint.x;
	}
	
	private void initCenter(FltMenuItem item){
		//FltMenu最底部高度 --- 重新开始计算设置点
		int width = PhoneHelper.getPhoneWidth(getContext());
		MENULENGTH = this.getLayoutParams().height;
		
		ITEM_HEIGHT = item.getViewHeight();
		mAddBtnWidth = ITEM_HEIGHT - 8;
		mItemWidth = mAddBtnWidth*8/9;
		FAR_LENGTH = (MENULENGTH-10-mAddBtnWidth)/5*4;
		END_LENGTH = FAR_LENGTH/11*10;
		NEAR_LENGTH = FAR_LENGTH/11*9;
		// Centres the plus button on the screen width, then shifts it 10 px further left.
		mStartPoint = new FltMenuPoint((width-mAddBtnWidth)/2-10,MENULENGTH-mAddBtnWidth-10);
		mStartLP = new RelativeLayout.LayoutParams(ITEM_HEIGHT,ITEM_HEIGHT);
		mStartLP.topMargin = mStartPoint.y;
		mStartLP.leftMargin = mStartPoint.x;
	}

	/**
	 * Builds item-sized params at a given point, using the same centring offset as addAllItems, so
	 * re-anchoring after a leg matches the original placement.
	 */
	private LayoutParams getlpByMyPoint(FltMenuPoint myPoint){
		  
		LayoutParams result = new RelativeLayout.LayoutParams(mItemWidth, mItemWidth);
	  
		result.topMargin = myPoint.y + (mAddBtnWidth-mItemWidth)/2;
		result.leftMargin = myPoint.x + (mAddBtnWidth-mItemWidth)/2;
	  
		return result;
	}
	
	//关闭动画实际操作
	private void closedAnimReal(){
	  
		//1.
		mAddItem.startAnimation(animRotate(-45, 0, 0.5f, 0.5f));
		//2.
		int size = mItems.size();
		// Closing reverses the stagger: the last item gets delay 0 and item 0 waits (size-1)*26
		// ms, so items fold back in the order opposite to expanding.
		for(int i=0;i<size;i++){
			int goal = size - 1 - i;
			mHandler.postDelayed(new FltMenuRunnable(i, mHandler), goal*DELAYED_TIME);
		}
	}

	//展开动画实际操作
	private void expendAnimReal(){
	  
		//1.
		mAddItem.startAnimation(animRotate(0, -45, 0.5f, 0.5f));
		//2.
		int size = mItems.size();
		for(int i=0;i<size;i++){
			// Item 0 starts immediately and each later item waits 26 ms more.
			mHandler.postDelayed(new FltMenuRunnable(i, mHandler), i*DELAYED_TIME);
		}
	}

	/**
	 * Rotates around a pivot given as a fraction of the view's own size; 0.5f, 0.5f is its centre.
	 * The plus button turns to -45 degrees when expanding and back to 0 when closing.
	 */
	protected Animation animRotate(float fromDegress, float toDegrees,
			float pivotXValue, float pivotYValue) {
		RotateAnimation animation = new RotateAnimation(fromDegress,toDegrees,
            Animation.RELATIVE_TO_SELF,pivotXValue,
            Animation.RELATIVE_TO_SELF,pivotYValue);
		
		animation.setAnimationListener(new Animation.AnimationListener(){
				public void onAnimationStart(Animation animation) {}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationEnd(Animation animation) {
					animation.setFillAfter(true);
				}
			});
		return animation;
	}

	
	/**
	 * Moves from the view's current layout position by the absolute difference between the two
	 * points, so the view's layout params must already sit at fromPoint for the motion to look
	 * right.
	 */
	protected Animation animTranslate(FltMenuPoint fromPoint,FltMenuPoint toPoint, long durationMillis){
		
		TranslateAnimation anTransformation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				   Animation.ABSOLUTE, toPoint.x-fromPoint.x,
				   Animation.RELATIVE_TO_SELF, 0,
				   Animation.ABSOLUTE, toPoint.y-fromPoint.y);

		anTransformation.setDuration(durationMillis);
	  return anTransformation;
	}
	
	/**
	 * Snaps every item back to the start point with no motion and turns the plus button back, but
	 * only while expanded.
	 */
	public void closeAnimation(){
		if(isExpand){
            isExpand = false;
           
			for(Iterator<FltMenuItem> iterator = mItems.iterator();iterator.hasNext();){
				FltMenuItem item = iterator.next();
				LayoutParams layout = new RelativeLayout.LayoutParams(mItemWidth, mItemWidth);
    			layout.topMargin= mStartPoint.y + (mAddBtnWidth-mItemWidth)/2;
    			if(mPos == FLT_LEFT){
    				layout.leftMargin = mStartPoint.x + (mAddBtnWidth-mItemWidth)/2;
    			}else{
    				layout.leftMargin = mStartPoint.x + (mAddBtnWidth-mItemWidth)/2;
    			}
        		item.setLayoutParams(layout);
			}
           mAddItem.startAnimation(animRotate(-45, 0, 0.5f, 0.5f));
		}
	}
	
	
	/**
	 * Expands in three 180 ms legs: start to far, far to near, near to end. Each leg's end handler
	 * clears the animation and moves the layout params to the point reached before starting the
	 * next leg, since each translation is relative.
	 */
	private Animation getAnimationByOtherItemExpend(final int itemIndex){
		final FltMenuItem eachAnimItem = mItems.get(itemIndex);
		Animation anim1 = animTranslate(eachAnimItem.getStartPoint(),eachAnimItem.getFarPoint(),30*6);
		//进入动画集合监听
		anim1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                FltMenuItem eachAnimItem = mItems.get(itemIndex);
                eachAnimItem.clearAnimation();
                // Re-anchoring here is what makes the next leg, which starts at an offset of 0,
                // begin from the far point.
                eachAnimItem.setLayoutParams(getlpByMyPoint(eachAnimItem.getFarPoint()));

                // 接着的第二段动画
                Animation anim2 = animTranslate(eachAnimItem.getFarPoint(),eachAnimItem.getNearPoint(),30*6);
                anim2.setAnimationListener(new Animation.AnimationListener() {

                    // 都是在回调方法中实现
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        FltMenuItem eachAnimItem = mItems.get(itemIndex);
                        eachAnimItem.clearAnimation();
                        eachAnimItem.setLayoutParams(getlpByMyPoint(eachAnimItem.getNearPoint()));

                        // 接着的第三段动画
                        Animation anim3 = animTranslate(eachAnimItem.getNearPoint(),eachAnimItem.getEndPoint(),30*6);
                        anim3.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                FltMenuItem eachAnimItem = mItems.get(itemIndex);
                                // Leaving the layout at the end point is what the closing
                                // animation expects, because its first leg starts from the end
                                // point.
                                eachAnimItem.setLayoutParams(getlpByMyPoint(eachAnimItem.getEndPoint()));
                                eachAnimItem.clearAnimation();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        eachAnimItem.startAnimation(anim3);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                eachAnimItem.startAnimation(anim2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
		return anim1;

	}
	
	/**
	 * Closes in two legs, end to far and then far back to start, re-anchoring the layout params
	 * between them in the same way as the expand chain.
	 */
	private Animation getAnimationByOtherItemClosed(final int itemIndex){
		final FltMenuItem eachAnimItem = mItems.get(itemIndex);;
		Animation anim1 = animTranslate(eachAnimItem.getEndPoint(),eachAnimItem.getFarPoint(),30*6);
		//进入动画集合监听
		anim1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                FltMenuItem eachAnimItem = mItems.get(itemIndex);
                eachAnimItem.clearAnimation();
                eachAnimItem.setLayoutParams(getlpByMyPoint(eachAnimItem.getFarPoint()));

                // The second leg brings the item back under the plus button, where addAllItems
                // first placed it.
                Animation anim2 = animTranslate(eachAnimItem.getFarPoint(),eachAnimItem.getStartPoint(),30*6);
                anim2.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        FltMenuItem eachAnimItem = mItems.get(itemIndex);
                        eachAnimItem.setLayoutParams(getlpByMyPoint(eachAnimItem.getStartPoint()));
                        eachAnimItem.clearAnimation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                eachAnimItem.startAnimation(anim2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
		return anim1;
	}
    
    /**
     * Scales about the view's centre over 500 ms; when it ends, the item at itemIndex is cleared
     * and moved back to its start point, whatever scale it reached.
     */
    protected Animation getScaleAnim(final int itemIndex, float fromXY, float toXY) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(fromXY,toXY,fromXY,toXY,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        scaleAnimation.setDuration(500);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                FltMenuItem pathAnimItem = mItems.get(itemIndex);
                pathAnimItem.clearAnimation();
                pathAnimItem.setLayoutParams(getlpByMyPoint(pathAnimItem.getStartPoint()));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
      
        return scaleAnimation;
    }
	
}
