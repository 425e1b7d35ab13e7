/*
 * A TextView that turns emoji characters into inline images through EmojiHelper on every setText,
 * sized by emojiSize and the view's line spacing. In single-line mode, with text given through
 * setOriginalText, the first draw after a change measures how many characters fit in the width
 * minus an ellipsis; if the text is longer, it is replaced by that prefix plus "…".
 */
package com.obterix.move.emoji;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obterix.move.util.Utils;

public class EmojiTextView extends TextView {
	private static final String ELLIPSE = "…";
	private Context mContext;
	private float mLineSpacingExtra = 0;
	private int emojiSize = 0;

	// 原始文本
	private CharSequence mOriText = null;
	// 标记是否已经处理过省略号
	private boolean mChecked = false;
	// 省略号占用宽度
	private int mELLIPSEWidth = 0;

	private boolean singleLine = false;

	public EmojiTextView(Context context) {
		super(context);
		init(context, null, 0);
	}

	public EmojiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public EmojiTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		mContext = context;
		// Ellipsis width rounded to the nearest pixel; it is subtracted from the available width
		// when truncating.
		mELLIPSEWidth = (int) (getPaint().measureText(ELLIPSE) + 0.5);
		mLineSpacingExtra = Utils.getLineSpacing(this);
		emojiSize = (int) getTextSize();
		// Sets the XML text again so it is converted with the real sizes; the superclass
		// constructor's setText runs before these fields are assigned, while emojiSize is still 0.
		setText(getText());
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// A null text is ignored, leaving the previous text in place.
		if (text != null) {
			SpannableStringBuilder builder = new SpannableStringBuilder(text);
			EmojiHelper.addEmojis(getContext(), builder, emojiSize, mLineSpacingExtra);
			super.setText(builder, type);
		}
	}
	
	/**
	 * Affects only later setText calls; the current text is not rebuilt.
	 */
	public void setEmojiSize(int emojiSize){
		this.emojiSize = emojiSize;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// mChecked limits truncation to one pass per setOriginalText or setSingleLine call, even
		// though the super.setText calls below trigger another draw.
		if (!mChecked && singleLine) {
			mChecked = true;
			final Layout layout = super.getLayout();
			if (layout != null) {
				int width = getWidth() - getPaddingLeft() - getPaddingRight();
				if (!TextUtils.isEmpty(mOriText)) {
					SpannableStringBuilder builder = new SpannableStringBuilder(
							mOriText);
					int count = EmojiHelper
							.getEmojisTextCount(mContext, builder,
									(int) getTextSize(), emojiSize, width
											- mELLIPSEWidth);

					if (mOriText.length() > count) {
						super.setText(mOriText.subSequence(0, count) + ELLIPSE);
					}
				}
			} else if (!TextUtils.isEmpty(mOriText)) {
				super.setText(mOriText);
			}
		}
		super.onDraw(canvas);
	}

	@Override
	public void setSingleLine(boolean singleLine) {
		this.singleLine = singleLine;
		mChecked = false;
	}

	/**
	 * Keeps the untruncated text for onDraw to measure and turns truncation back on.
	 */
	public void setOriginalText(CharSequence text) {
		mOriText = text;
		mChecked = false;
		super.setText(mOriText);
	}

}
