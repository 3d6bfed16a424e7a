package com.lorneza.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;

/**
 * A TextView that finds web links in its text and reports a tap on one to its LinkClickListener
 * with the link text and LINK_TYPE_WEB. Taps elsewhere in the text go on as usual.
 */
public class LinkTextView extends TextView {
	public static final int LINK_TYPE_WEB = 1;

	public interface LinkClickListener {
		void onTextLinkClick(View textView, String clickedString, int type);
	}

	private LinkClickListener mListener = null;
	private boolean mHasLinks = false;

	public LinkTextView(Context context) {
		super(context);
	}

	public LinkTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnLinkClickListener(LinkClickListener listener) {
		mListener = listener;
	}

	/**
	 * Sets the text, with each web link in it made clickable. A null text clears the view.
	 */
	public void parseLinks(String text) {
		mHasLinks = false;
		if (text == null) {
			setText("");
			return;
		}
		SpannableString ss = new SpannableString(text);
		Matcher m = Patterns.WEB_URL.matcher(text);
		while (m.find()) {
			final String link = m.group();
			ss.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					if (mListener != null) {
						mListener.onTextLinkClick(LinkTextView.this, link, LINK_TYPE_WEB);
					}
				}
			}, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mHasLinks = true;
		}
		setText(ss);
	}

	public boolean hasLinks() {
		return mHasLinks;
	}

	/**
	 * Handles a touch only when it lands on a link, so rows holding the text stay clickable and
	 * long-clickable everywhere else.
	 */
	public static class LocalLinkMovementMethod extends LinkMovementMethod {
		private static LocalLinkMovementMethod sInstance;

		public static LocalLinkMovementMethod getInstance_2() {
			if (sInstance == null) {
				sInstance = new LocalLinkMovementMethod();
			}
			return sInstance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();
			if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
				return false;
			}
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			if (layout == null) {
				return false;
			}
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);
			ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
			if (links.length == 0) {
				return false;
			}
			if (action == MotionEvent.ACTION_UP) {
				links[0].onClick(widget);
			}
			return true;
		}
	}
}
