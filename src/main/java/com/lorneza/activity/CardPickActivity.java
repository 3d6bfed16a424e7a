/*
 * Shows an indexed list of the user's buddies and the public groups they belong to, and lets them
 * pick up to a set number of entries, then returns the picks to the caller. onResume rebuilds the
 * list from the database through refreshBuddies and marks the earlier picks again. A list tap
 * toggles the row in the model and in mSelected, then updateHeadView redraws each pick as a small
 * portrait inside mEditText, and that field also serves as the search box. Tapping a portrait
 * unpicks the entry at the same index in mSelected, so the portrait strip and mSelected must be
 * rebuilt together.
 */
package com.lorneza.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.lorneza.adapter.CardPickAdapter;
import com.lorneza.db.DBService;
import com.lorneza.image.ImageService;
import com.lorneza.model.CardPickModel;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.util.DisplayHelper;
import com.lorneza.util.GroupHelper;
import com.lorneza.util.PhoneHelper;
import com.lorneza.util.PopupUI;
import com.lorneza.widget.ClearEditText;
import com.lorneza.widget.TopcallActionBar;
import com.lorneza.widget.indexlistview.IndexListView;
import com.syrotix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class CardPickActivity extends BaseActivity {
	/**
	 * Id given to the confirm entry in initActionBar; onActionItemClick compares the clicked id
	 * against it.
	 */
	private final int MENU_ID_COMFIRM = 100;
	private IndexListView mListView = null;
	private CardPickAdapter mAdapter = null;
	private CardPickModel mModel = null;
	/**
	 * Picked entries in pick order; updateHeadView draws portraits in this order and onMenuSave
	 * reports it.
	 */
	private ArrayList<CardPickModel.CardInfoListItem> mSelected = new ArrayList<CardPickModel.CardInfoListItem>();
	private MenuItem mSaveMenuItem = null;
	private Resources mResources = null;
	private ClearEditText mEditText = null;

	/**
	 * Most entries that may be picked at once, taken from the "max" extra.
	 */
	private int mMax = 0;
	/**
	 * Uids from the "filter_uids" extra; refreshBuddies leaves these buddies out of the list.
	 */
	private HashSet<Integer> mFilterUids = new HashSet<Integer>();

	private TopcallActionBar mActionBar = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_card_pick);

		initActionBar();

		mResources = getResources();

		// Without a "max" extra only one entry may be picked.
		mMax = getIntent().getIntExtra("max", 1);
		int[] filter_uids = getIntent().getIntArrayExtra("filter_uids");
		// A missing or empty array leaves the set empty, so only the user's own uid is left out.
		if (filter_uids != null && filter_uids.length > 0) {
			for (int i = 0; i < filter_uids.length; ++i) {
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
				// Fires for the setText and insert calls made by updateHeadView as well as for
				// typing, so redrawing the portraits also reruns the filter and keyboard logic.
				OnEditTextChanged(s);
			}

		});

		mModel = new CardPickModel();

		mAdapter = new CardPickAdapter(this, mModel);
		mListView.setAdapter(mAdapter);
		mListView
				.setOnSideIndexLetterTouchListener(new IndexListView.OnSideIndexLetterTouchListener() {

					@Override
					public void OnSideIndexLetterTouched(String letter) {
						// Asks the model for the first row of the touched letter's section; -1
						// means no such section, and the list then stays where it is.
						int position = mModel.getPositionForSection(letter
								.charAt(0));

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

						// The row's views carry the item and its model position as tags, so no
						// lookup by list position is needed.
						CardPickAdapter.ViewHolder holder = (CardPickAdapter.ViewHolder) view
								.getTag();
						CardPickModel.CardInfoListItem info = (CardPickModel.CardInfoListItem) holder.mImgCheck
								.getTag();

						int pos = (Integer) holder.mImgImage.getTag();

						if (info != null) {
							// Already picked rows are removed from mSelected; new picks are added
							// only while fewer than mMax are held. With mMax 3 and 3 picked, the
							// toast shows and the return skips the model change, so the row stays
							// unpicked.
							if (mModel.isSelected(pos)) {
								mSelected.remove(info);
							} else {
								int count = mSelected.size();

								// select buddy
								if (count >= mMax) {
									PopupUI.getInstance()
											.showToast(
													view.getContext(),
													getResources()
															.getString(
																	R.string.str_buddy_pick_max),
													Toast.LENGTH_SHORT);
									return;
								} else {
									mSelected.add(info);
								}
							}
						}
						// Reached after a removal or an addition, and also when the row carries no
						// item; the model status flips and the list and portraits are redrawn.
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
			public void onActionClicked(View v, int action_id) {
				onActionItemClick(v, action_id);
			}
		});
		setActionBar(mActionBar);
	}
	
	/**
	 * HOME closes without setting a result; only the confirm entry can return picks.
	 */
	private void onActionItemClick(View v, int action_id) {
		switch(action_id) {
		case TopcallActionBar.HOME:
			finish();
			break;
		case MENU_ID_COMFIRM:
			onMenuSave();
			break;
		}
	}

	/**
	 * Each buddy gets its round portrait and each group its image, with the default drawables used
	 * when ImageService has no bitmap yet.
	 */
	private void updateHeadView() {
		Bitmap bmp;

		if (mSelected.size() == 0) {
			if (mSaveMenuItem != null) {
				mSaveMenuItem.setEnabled(false);
			}
		} else {
			if (mSaveMenuItem != null) {
				mSaveMenuItem.setEnabled(true);
			}
		}

		// Emptying the field first keeps portraits from piling up on repeated calls; the inserted
		// text is only spaces carrying images, so the filter sees blank text.
		mEditText.setText("");
		for (int i = 0; i < mSelected.size(); ++i) {
			CardPickModel.CardInfoListItem info = mSelected.get(i);

			if (info.mType == CardPickModel.ITEM_TYPE_BUDDY) {
				bmp = ImageService.getInstance().getSmallCicleImage(info.mUid,
						true);
				if (bmp == null) {
					bmp = PhoneHelper.drawable2Bitmap(mResources
							.getDrawable(R.drawable.portrait_default));
				}

				insertIntoEditText(getBitmapMime(bmp));
			} else {
				bmp = ImageService.getInstance().getSmallImage(info.mGid);
				if (bmp == null) {
					bmp = PhoneHelper
							.drawable2Bitmap(mResources
									.getDrawable(R.drawable.public_group_portrait_default));
				}

				insertIntoEditText(getBitmapMime(bmp));
			}
		}

		// Called after the inserts so every new image span gets a click handler.
		setSpanClickable();

	}

	/**
	 * Resets each picked row in the model before emptying mSelected; the portraits are not redrawn
	 * here.
	 */
	private void clearAllSelectedBuddy() {
		if (mSelected.size() > 0) {
			for (int i = 0; i < mSelected.size(); ++i) {
				CardPickModel.CardInfoListItem cinfo = mSelected.get(i);
				mModel.setItemStatus(cinfo, CardPickModel.STATUS_NOT_SELECTED);
			}
		}
		mSelected.clear();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();

		ProtoLog.log("GroupPickBuddyActivity.onResume.");
		UIService.getInstance().setCardPickActivity(this);
		UIService.getInstance().setViewId(UIService.UI_VIEW_CARD_PICK);

		mActionBar.setTitle(R.string.str_select_buddy);
		updateHeadView();
		refreshBuddies();
		// The rebuilt rows start unpicked: the rows of the picked entries are marked again and
		// take their place in mSelected, so unpicking finds them.
		for (int i = 0; i < mModel.size(); ++i) {
			CardPickModel.CardInfoListItem item = mModel.getListItem(i);
			for (int j = 0; j < mSelected.size(); ++j) {
				CardPickModel.CardInfoListItem old = mSelected.get(j);
				if (item.mType == old.mType && item.mUid == old.mUid && item.mGid == old.mGid) {
					item.mStatus = CardPickModel.STATUS_SELECTED;
					mSelected.set(j, item);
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
		UIService.getInstance().setCardPickActivity(null);
		super.onDestroy();
	}

	/**
	 * Lists every buddy except the user and the filtered uids, labelled by preferToRemark, plus
	 * each public group the user is a member of. The model is cleared first so repeated onResume
	 * calls do not add rows twice, and it is sorted before the adapter is told.
	 */
	private void refreshBuddies() {
		ProtoUInfo[] uinfos = DBService.getInstance().getBuddyTable()
				.getAllBuddies();
		ArrayList<ProtoGInfo> ginfos = DBService.getInstance().getGroupTable()
				.getGroups();
		int myuid = ProtoMyInfo.getInstance().getUid();

		mModel.clearUInfos();

		if (uinfos != null) {
			for (int i = 0; i < uinfos.length; ++i) {
				if (myuid == uinfos[i].uid
						|| mFilterUids.contains(uinfos[i].uid)) {
					continue;
				}
				mModel.addCard(uinfos[i].uid, DisplayHelper.preferToRemark(this,
						uinfos[i].uid), false);
			}
		}

		if (ginfos != null && !ginfos.isEmpty()) {
			for (int i = 0; i < ginfos.size(); ++i) {
				ProtoGInfo ginfo = ginfos.get(i);

				// Null entries and groups of any type other than public are skipped.
				if (ginfo == null || ginfo.type != ProtoConst.GroupType.GPROP_TYPE_PUBLIC) {
					continue;
				}
				// Membership is checked from the group's member list and the user's relation to
				// it.
				if (!GroupHelper.isGroupMember(ginfo.ulist, myuid,
						ginfo.relation)) {
					continue;
				}
				mModel.addGroupCard(ginfo.gid, ginfo.name, false);
			}
		}
		mModel.sort();

		mAdapter.notifyDataSetChanged();
	}

	@Override
	@SuppressLint("NewApi")
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * With nothing picked, a centred toast asks for at least one entry and the screen stays open.
	 */
	private void onMenuSave() {
		if (mSelected.size() == 0) {
			Toast toast = Toast.makeText(
					this,
					getResources().getString(R.string.str_one_buddy_at_least),
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			// Keys are ids: a buddy uid widened to long maps to 1, a group gid maps to 2, and a
			// null entry maps key 0 to 0.
			HashMap<Long, Integer> rlts = new HashMap<Long, Integer>();

			for (int i = 0; i < mSelected.size(); ++i) {
				CardPickModel.CardInfoListItem cInfo = mSelected.get(i);
				if (cInfo != null) {
					if (cInfo.mType == CardPickModel.ITEM_TYPE_BUDDY) {
						rlts.put((long) cInfo.mUid, 1);
					} else {
						rlts.put(cInfo.mGid, 2);
					}
				} else {
					rlts.put((long) 0, 0);
				}
			}

			Bundle bundle = new Bundle();

			bundle.putSerializable("map", rlts);

			// Sends back the intent that started this screen with the map added, so the caller
			// also gets its own extras back.
			this.setResult(Activity.RESULT_OK, getIntent().putExtras(bundle));

			finish();
		}
	}

	/**
	 * Scales the bitmap so both sides equal width_40dp, whatever its aspect: 80x120 with a 40
	 * target gives scales 0.5 and about 0.333, so 40x40. The image then rides on a one-space
	 * SpannableString.
	 */
	private SpannableString getBitmapMime(Bitmap bitmap) {
		// 获取图片的宽和高
		int imgWidth = bitmap.getWidth();
		int imgHeight = bitmap.getHeight();
		float targetSize = getResources().getDimension(R.dimen.width_40dp);

		// 计算缩放比例
		float scaleW = targetSize / imgWidth;
		float scaleH = targetSize / imgHeight;
		// 取得想要缩放的matrix参数
		Matrix mx = new Matrix();
		mx.setScale(scaleW, scaleH);

		// 得到新的图片
		Bitmap scaledBmp = Bitmap.createBitmap(bitmap, 0, 0, imgWidth,
				imgHeight, mx, true);

		ImageSpan imageSpan = new ImageSpan(this, scaledBmp);
		SpannableString ss = new SpannableString(" ");
		ss.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		Editable editable = mEditText.getEditableText();
		int selectedIndex = mEditText.getSelectionStart();
		@SuppressWarnings("unused")
		ImageSpan[] spans = ss
				.getSpans(0, ss.length(), ImageSpan.class);

		return ss;
	}

	/**
	 * getSelectionStart gives -1 when the field has no cursor, so the portrait is appended at the
	 * end; setText then writes the text back, which fires the watcher.
	 */
	private void insertIntoEditText(SpannableString ss) {
		Editable et = mEditText.getText();
		int start = mEditText.getSelectionStart();
		if (start < 0) {
			start = et.length();
		}
		et.insert(start, ss);
		mEditText.setText(et);
	}

	/**
	 * Lays a ClickableSpan over each image span's range. LinkMovementMethod is needed so taps
	 * reach those spans, and any older click span on the range is removed first so repeated calls
	 * do not stack handlers.
	 */
	public void setSpanClickable() {
		Spanned s = (Spanned) mEditText.getText();
		mEditText.setMovementMethod(LinkMovementMethod.getInstance());

		final ImageSpan[] imageSpans = s
				.getSpans(0, s.length(), ImageSpan.class);
		for (int i = 0; i < imageSpans.length; i++) {

			ImageSpan span = imageSpans[i];

			// The span's place in the getSpans array; onPickedPortraitClick uses it as the index
			// into mSelected.
			final int index = i;

			// process click

			int start = s.getSpanStart(span);
			int end = s.getSpanEnd(span);

			ClickableSpan click_span = new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					ProtoLog.log("GroupPickBuddyActivity.setSpanClickable, clicked."
							+ mEditText.getSelectionStart());

					onPickedPortraitClick(index);
					// Puts the cursor back at the end so later inserts append.
					mEditText.setSelection(mEditText.getText().length());
				}
			};

			ClickableSpan[] click_spans = s.getSpans(start,
					end, ClickableSpan.class);// 过滤这里面是否存在点击事件的span

			if (click_spans.length != 0) {
				// 移除事件
				for (ClickableSpan c_span : click_spans) {
					((Spannable) s).removeSpan(c_span);
				}
			}

			((Spannable) s).setSpan(click_span, start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Out-of-range indexes are ignored. Otherwise the entry is unpicked in the model, removed from
	 * mSelected, and the portraits and list are redrawn.
	 */
	private void onPickedPortraitClick(int index) {
		if (index < 0 || index >= mSelected.size()) {
			return;
		}

		CardPickModel.CardInfoListItem cInfo = mSelected.get(index);
		mModel.setItemStatus(cInfo, CardPickModel.STATUS_NOT_SELECTED);
		mSelected.remove(index);
		updateHeadView();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Text that is not blank filters the model and hides the side index; blank text restores the
	 * full list. While any entry is picked, typing is turned off, the keyboard is hidden and only
	 * the clear button shows. With none picked, typing and the keyboard return along with the
	 * search icon.
	 */
	private void OnEditTextChanged(Editable s) {
		String text = s.toString().trim();

		if (text.isEmpty()) {
			mModel.setFilterMode(false);
			this.mListView
					.setSideIndexBarVisible(View.VISIBLE);
		} else {
			mModel.setFilterMode(true);
			this.mListView
					.setSideIndexBarVisible(View.GONE);
			mModel.filterBuddies(text);
		}
		mAdapter.notifyDataSetChanged();

		if (mSelected.size() > 0) {
			mEditText.setActivated(false);
			mEditText.setInputType(InputType.TYPE_NULL);

			InputMethodManager imm = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

			Drawable clearBtn = getResources().getDrawable(
					R.drawable.clear_btn);
			clearBtn.setBounds(0, 0, clearBtn.getMinimumWidth(),
					clearBtn.getMinimumHeight());
			mEditText.setCompoundDrawables(null, null, clearBtn, null);
		} else {
			mEditText.setActivated(true);
			mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
			((InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE))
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
	 * The setText call already fires the watcher, but mSelected still holds picks at that point.
	 * The explicit call after clearing puts the field back into typing mode.
	 */
	private void onEditClearBtnClick() {
		ProtoLog.log("GroupPickBuddyActivity.onEditClearBtnClick.");

		mEditText.setText("");

		clearAllSelectedBuddy();

		OnEditTextChanged(mEditText.getText());
	}

}
