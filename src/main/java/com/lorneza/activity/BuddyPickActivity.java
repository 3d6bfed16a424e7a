/*
 * Lets the user pick buddies from a sorted, letter-indexed list and returns their uids to the
 * caller. onCreate reads the "max" and "filter_uids" extras and wires list clicks, which add to or
 * remove from mSelected and update the row in the model. updateHeadView then redraws the edit box
 * as one portrait image span per picked buddy, each made clickable to unpick it. onResume reloads
 * buddies from the database and marks rows as picked again. Text typed in the same box filters the
 * list, and the confirm action returns an int array under "uids".
 */
package com.lorneza.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lorneza.adapter.BuddyPickAdapter;
import com.lorneza.db.DBService;
import com.lorneza.image.ImageService;
import com.lorneza.model.BuddyPickModel;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.util.PhoneHelper;
import com.lorneza.util.PopupUI;
import com.lorneza.widget.ClearEditText;
import com.lorneza.widget.TopcallActionBar;
import com.lorneza.widget.indexlistview.IndexListView;
import com.syrotix.R;

import java.util.ArrayList;
import java.util.HashSet;

public class BuddyPickActivity extends BaseActivity {
	/**
	 * Action id of the confirm menu item; onActionItemClick routes it to onMenuSave.
	 */
	private final int MENU_ID_COMFIRM = 100;
	private IndexListView mListView = null;
	private BuddyPickAdapter mAdapter = null;
	private BuddyPickModel mModel = null;
	/**
	 * Picked buddies in pick order; onPickedPortraitClick treats a portrait span's index as an
	 * index into this list.
	 */
	private ArrayList<ProtoUInfo> mSelected = new ArrayList<ProtoUInfo>();
	private MenuItem mSaveMenuItem = null;
	private Resources mResources = null;
	private ClearEditText mEditText = null;
	private int mCode = 0;
	/**
	 * Cap on picks: mSelected size plus the mMemberList length may not reach past it.
	 */
	private int mMax = 0;
	/**
	 * Uids left out of the list by refreshBuddies, along with the user's own uid.
	 */
	private HashSet<Integer> mFilterUids = new HashSet<Integer>();
	/**
	 * When non-null, these uids count toward mMax and their rows are set to STATUS_DISABLED.
	 */
	private int[] mMemberList = null;
	private TopcallActionBar mActionBar = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_buddy_pick);
		initActionBar();
		mResources = getResources();
		// Both extras fall back to 3 when the caller does not pass them.
		mCode = getIntent().getIntExtra("code", 3);
		mMax = getIntent().getIntExtra("max", 3);
		int[] filter_uids = getIntent().getIntArrayExtra("filter_uids");
		// A null or empty array leaves mFilterUids empty, so every buddy except the user is
		// listed.
		if (null != filter_uids && filter_uids.length > 0) {
			for (int i = 0; i < filter_uids.length; i++) {
				mFilterUids.add(filter_uids[i]);
			}
		}

		mListView = (IndexListView) findViewById(R.id.list_buddy);
		mEditText = (ClearEditText) findViewById(R.id.edit_add);
		mEditText.setOnClearClickListener(new ClearEditText.onClearClickListener() {

			@Override
			public void onClearClick() {
				onEditClearBtnClick();
			}
		});
		// Runs after every text change, including the setText calls made by updateHeadView and
		// insertIntoEditText.
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				OnEditTextChanged(s);
			}
		});

		mModel = new BuddyPickModel();
		mAdapter = new BuddyPickAdapter(this, mModel);
		mListView.setAdapter(mAdapter);
		mListView
				.setOnSideIndexLetterTouchListener(new IndexListView.OnSideIndexLetterTouchListener() {

					@Override
					public void OnSideIndexLetterTouched(String letter) {
						int position = mModel.getPositionForSection(letter
								.charAt(0));
						// A result of -1 means the letter has no row, and the list keeps its
						// current scroll position.
						if (position != -1) {
							mListView.setSelection(position);
						}
					}
				});
		mListView
				.setOnListItemClickListener(new IndexListView.OnIndexListItemClickListener() {

					@Override
					public void OnIndexListItemClicked(AdapterView<?> parent,
							View view, int position, long id) {
						// The row views carry their data in tags: the check image holds the row's
						// ProtoUInfo, and the portrait image holds its model position.
						BuddyPickAdapter.ViewHolder holder = (BuddyPickAdapter.ViewHolder) view.getTag();
						ProtoUInfo info = (ProtoUInfo) holder.mImgCheck
								.getTag();
						int pos = ((Integer) holder.mImgImage.getTag())
								.intValue();
						if (null != info) {
							if (mModel.isSelected(pos)) {
								mSelected.remove(info);
							} else {
								int count = mSelected.size();
								if (null != mMemberList) {
									count += mMemberList.length;
								}
								// Example: with mMax 3, one member and two picks, count is 3, so a
								// toast is shown and the return skips the model update, leaving
								// the row unpicked.
								if (count >= mMax) {
									PopupUI.getInstance().showToast(
											view.getContext(),
											getResources().getString(
													R.string.str_buddy_pick_max),
											Toast.LENGTH_SHORT);
									return;
								}
								mSelected.add(info);
							}
						}
						// This runs after mSelected has changed, so the model row and the list
						// stay in step before the header is redrawn.
						mModel.selecteItem(pos);
						mAdapter.notifyDataSetChanged();
						updateHeadView();
					}
				});
	}

	private void initActionBar() {
		mActionBar = (TopcallActionBar) findViewById(R.id.action_bar);
		mActionBar.addMenu(getString(R.string.str_confirm), MENU_ID_COMFIRM);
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
		case MENU_ID_COMFIRM:
			onMenuSave();
			break;
		default:
			break;
		}
	}

	/**
	 * The confirm item is enabled only while something is picked, and the edit box is then rebuilt
	 * from scratch.
	 */
	private void updateHeadView() {
		if (0 == mSelected.size()) {
			if (null != mSaveMenuItem) {
				mSaveMenuItem.setEnabled(false);
			}

		} else {

			if (null != mSaveMenuItem) {
				mSaveMenuItem.setEnabled(true);
			}

		}

		// Clearing first means each call draws exactly one portrait per entry in mSelected.
		mEditText.setText("");
		for (int i = 0; i < mSelected.size(); i++) {
			ProtoUInfo info = mSelected.get(i);
			
			Bitmap bmp = ImageService.getInstance().getSmallCicleImage(info.uid, true);
			// A buddy with no cached small round image is shown with the default portrait.
			if (null == bmp) {
				bmp = PhoneHelper.drawable2Bitmap(mResources
						.getDrawable(R.drawable.portrait_default));
			}
			insertIntoEditText(info.uid, getBitmapMime(bmp, info.uid));
		}
		setSpanClickable();
	}

	/**
	 * Resets the model rows of all picked buddies to not selected, then empties mSelected; the
	 * header is not redrawn here.
	 */
	private void clearAllSelectedBuddy() {
		if (0 < mSelected.size()) {
			for (int i = 0; i < mSelected.size(); i++) {
				ProtoUInfo uInfo = mSelected.get(i);
				int uid = uInfo.uid;
				mModel.setItemStatus(uid, BuddyPickModel.STATUS_NOT_SELECTED);
			}
		}
		mSelected.clear();
		mAdapter.notifyDataSetChanged();

	}

	@Override
	public void onResume() {
		super.onResume();
		ProtoLog.log("GroupPickBuddyActivity.onResume.");
		UIService.getInstance().setBuddyPickActivity(this);
		UIService.getInstance().setViewId(UIService.UI_VIEW_BUDDY_PICK);
		mActionBar.setTitle(R.string.str_select_buddy);
		updateHeadView();
		refreshBuddies();
		// The rebuilt rows start unpicked: the rows of the picked buddies are marked again and
		// their ProtoUInfo takes its place in mSelected, so unpicking finds them.
		for (int i = 0; i < mModel.size(); i++) {
			BuddyPickModel.PickBuddyListItem item = mModel.getListItem(i);
			for (int j = 0; item.mUInfo != null && j < mSelected.size(); j++) {
				if (mSelected.get(j).uid == item.mUInfo.uid) {
					item.mStatus = BuddyPickModel.STATUS_SELECTED;
					mSelected.set(j, item.mUInfo);
				}
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	@Override
	public void onDestroy() {
		UIService.getInstance().setBuddyPickActivity(null);
		super.onDestroy();
	}

	/**
	 * Rebuilds the model from the buddy table, skipping the user's own uid and any filtered uid.
	 * Disabled marks are applied before sort, and notifyDataSetChanged runs after it.
	 */
	private void refreshBuddies() {
		ProtoUInfo[] uinfos = DBService.getInstance().getBuddyTable()
				.getAllBuddies();
		int myuid = ProtoMyInfo.getInstance().getUid();
		mModel.clearUInfos();
		for (int i = 0; i < uinfos.length; i++) {
			if (myuid != uinfos[i].uid && !mFilterUids.contains(uinfos[i].uid)) {
				mModel.addBuddy(uinfos[i], false);
			}
		}
		if (null != mMemberList) {
			for (int i = 0; i < mMemberList.length; i++) {
				mModel.setItemStatus(mMemberList[i], BuddyPickModel.STATUS_DISABLED);
			}
		}
		mModel.sort();
		mAdapter.notifyDataSetChanged();
	}

	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void onMenuSave() {
		// With nothing picked, a centred toast is shown and the activity stays open.
		if (0 == mSelected.size()) {
			Toast toast = Toast.makeText(this, getResources()
					.getString(R.string.str_one_buddy_at_least),
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			// Uids keep mSelected order; a null entry would leave 0 in its slot.
			int[] uids = new int[mSelected.size()];
			for (int i = 0; i < mSelected.size(); i++) {
				ProtoUInfo uInfo = mSelected.get(i);
				if (null != uInfo) {
					uids[i] = uInfo.uid;
				}
			}

			Bundle bundle = new Bundle();
			bundle.putIntArray("uids", uids);
			// The result reuses the launching intent, so its extras travel back along with "uids".
			setResult(RESULT_OK, getIntent().putExtras(bundle));
			finish();

		}
	}

	/**
	 * Scales the bitmap to a square of width_40dp on both axes, whatever its aspect ratio. For
	 * example, 80x120 with a 40 target gives scaleW 0.5 and scaleH 0.333. The result is wrapped in
	 * an ImageSpan over a single space.
	 */
	private SpannableString getBitmapMime(Bitmap bitmap, int uid) {
		int imgWidth = bitmap.getWidth();
		int imgHeight = bitmap.getHeight();

		// 定义预转换成的图片的宽度和高度

		float targetSize = getResources().getDimension(R.dimen.width_40dp);
		// 计算缩放比例
		float scaleW = targetSize / imgWidth;
		float scaleH = targetSize / imgHeight;

		// Matrix对象
		Matrix mx = new Matrix();
		// 缩放：sx,sy分别表示x和y轴的缩放比例
		mx.setScale(scaleW, scaleH);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, imgWidth, imgHeight, mx,
				true);

		ImageSpan imageSpan = new ImageSpan(this, bitmap);

		SpannableString ss = new SpannableString(" ");
		ss.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.getSpans(0, ss.length(), ImageSpan.class);
		return ss;
	}

	private void insertIntoEditText(int uid, SpannableString ss) {
		Editable et = mEditText.getText();
		// A negative selection start means there is no cursor, so the portrait is appended at the
		// end.
		int start = mEditText.getSelectionStart();
		if (0 > start) {
			start = et.length();
		}
		et.insert(start, ss);
		// Setting the text again fires the TextWatcher, which runs OnEditTextChanged once per
		// inserted portrait.
		mEditText.setText(et);
	}

	public void setSpanClickable() {
		Spanned s = mEditText.getText();
		// LinkMovementMethod is needed for taps on the edit box to reach the ClickableSpans added
		// below.
		mEditText.setMovementMethod(LinkMovementMethod.getInstance());
		ImageSpan[] imageSpans = s.getSpans(0, s.length(), ImageSpan.class);
		for (int i=0; i<imageSpans.length; i++) {
			ImageSpan span = imageSpans[i];
			int start = s.getSpanStart(span);
			int end = s.getSpanEnd(span);
			// The span's position in the getSpans result becomes the index that
			// onPickedPortraitClick removes from mSelected.
			final int index = i;
			ClickableSpan click_span = new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					ProtoLog.log("GroupPickBuddyActivity.setSpanClickable, clicked." + mEditText.getSelectionStart());
					onPickedPortraitClick(index);
					// This moves the cursor past the last portrait after the redraw.
					mEditText.setSelection(mEditText.getText().length());
				}

			};
			// Any ClickableSpan already over this range is removed first, so one tap runs just one
			// unpick.
			ClickableSpan[] click_spans = s.getSpans(start, end,
					ClickableSpan.class);
			if (0 != click_spans.length) {
				// 将原有的所有 ClickableSpan 去除
				for (ClickableSpan c_span : click_spans) {
					((Spannable) s).removeSpan(c_span);
				}
			}
			((Spannable) s).setSpan(click_span, start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		}

	}

	private void onPickedPortraitClick(int index) {
		// An index outside mSelected is ignored.
		if (0 <= index && index < mSelected.size()) {
			ProtoUInfo uInfo = mSelected.get(index);
			mModel.setItemStatus(uInfo.uid, BuddyPickModel.STATUS_NOT_SELECTED);
			mSelected.remove(index);
			updateHeadView();
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Portraits are single spaces, so trimmed text is empty when only portraits are present. Empty
	 * text turns filtering off and shows the side index; otherwise the list is filtered by the
	 * text and the index is hidden.
	 */
	private void OnEditTextChanged(Editable s) {
		String text = s.toString().trim();
		if (text.isEmpty()) {
			mModel.setFilterMode(false);
			mListView.setSideIndexBarVisible(View.VISIBLE);
		} else {
			mModel.setFilterMode(true);
			mModel.filterBuddies(text);
			mListView.setSideIndexBarVisible(View.GONE);
		}
		mAdapter.notifyDataSetChanged();
		// While anything is picked, typing is blocked and the keyboard is hidden, leaving only the
		// clear button. With no picks, text input and the search icon come back.
		if (0 < mSelected.size()) {
			mEditText.setActivated(false);
			mEditText.setInputType(InputType.TYPE_NULL);
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
			Drawable clearBtn = getResources().getDrawable(
					R.drawable.clear_btn);
			clearBtn.setBounds(0, 0, clearBtn.getMinimumWidth(),
					clearBtn.getMinimumHeight());
			mEditText.setCompoundDrawables(null, null, clearBtn, null);

		} else {
			mEditText.setActivated(true);
			mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.showSoftInput(mEditText, 0);
			Drawable clearBtn = getResources().getDrawable(
					R.drawable.clear_btn);
			clearBtn.setBounds(0, 0, clearBtn.getMinimumWidth(),
					clearBtn.getMinimumHeight());
			Drawable searchIcon = getResources().getDrawable(
					R.drawable.ic_search_small);
			searchIcon.setBounds(0, 0, searchIcon.getMinimumWidth(),
					searchIcon.getMinimumHeight());
			mEditText.setCompoundDrawables(searchIcon, null, clearBtn, null);
		}
	}

	/**
	 * The text is cleared before clearAllSelectedBuddy, so the watcher's run still sees the old
	 * picks. Calling OnEditTextChanged again afterwards applies the no-picks state and turns input
	 * back on.
	 */
	private void onEditClearBtnClick() {
		ProtoLog.log("GroupPickBuddyActivity.onEditClearBtnClick.");
		mEditText.setText("");
		clearAllSelectedBuddy();
		OnEditTextChanged(mEditText.getText());
	}

}
