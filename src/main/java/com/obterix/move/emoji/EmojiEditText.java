/*
 * EditText that hands its text to EmojiHelper.addEmojis after every change so emoji characters get
 * image spans. The spans are sized to the text size unless setEmojiSize overrides it, and the line
 * spacing is passed along so spans can centre themselves.
 */
package com.obterix.move.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.obterix.move.util.Utils;

/**
 * 输入框: 每次文字改变后把表情字符标上 EmojiSpan (同 EmojiTextView)
 */
public class EmojiEditText extends EditText {
	private float mLineSpacingExtra = 0;
	/**
	 * Stays 0 until init runs, and onTextChanged skips span marking while it is 0.
	 */
	private int emojiSize = 0;

	public EmojiEditText(Context context) {
		super(context);
		init();
	}

	public EmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EmojiEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mLineSpacingExtra = Utils.getLineSpacing(this);
		// Defaults to the font size in pixels, so emoji match the text height.
		emojiSize = (int) getTextSize();
		EmojiHelper.addEmojis(getContext(), getText(), emojiSize, mLineSpacingExtra);
	}

	public void setEmojiSize(int emojiSize) {
		this.emojiSize = emojiSize;
		EmojiHelper.addEmojis(getContext(), getText(), emojiSize, mLineSpacingExtra);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// The TextView constructor sets text before emojiSize is known; spans are added once it is.
		if (emojiSize > 0 && getText() != null) {
			EmojiHelper.addEmojis(getContext(), getText(), emojiSize, mLineSpacingExtra);
		}
	}
}
