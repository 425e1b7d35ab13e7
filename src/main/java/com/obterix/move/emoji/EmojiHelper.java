/*
 * Turns emoji characters in a Spannable into image spans, and measures how many characters of a
 * text fit a given width. A static initializer fills two lookup tables that map to drawable ids:
 * one keyed by Unicode code point, the other by single SoftBank private-use chars. It also fills a
 * public list of code point and drawable pairs. addEmojis and getEmojisTextCount walk the text
 * with the same scan: they try the SoftBank table on the current char, then fall back to the
 * code-point table, and advance one or two chars at a time. The shown code writes the tables only
 * in the static initializer, so they are complete before either method can run.
 */
package com.obterix.move.emoji;

import android.content.Context;
import android.text.Spannable;
import android.util.SparseIntArray;

import com.obterix.move.R;

import java.util.ArrayList;

/**
 * Holds no instance state; every member is static and is used through the class.
 */
public class EmojiHelper {

	// SoftBank emoji are private-use characters in the U+E000..U+EFFF range
	private static boolean isSoftBankEmoji(char c) {
		// Shifting a 16-bit char right by 12 leaves only its top four bits. So 0xE056 >> 12 is 0xE
		// and passes, while 0xF000 gives 0xF and the high surrogate 0xD83D gives 0xD, and both are
		// rejected.
		return (c >> 12 == 0xe);
	}

	/**
	 * Maps a Unicode code point to a drawable id. SparseIntArray.get returns 0 for a missing key,
	 * and both scanning methods read 0 as "no emoji here". The 846 is only an initial capacity,
	 * and the array grows past it as needed.
	 */
	private static final SparseIntArray sEmojisMap = new SparseIntArray(846);

	/**
	 * Maps a single SoftBank char, widened to int, to a drawable id. It is read only after
	 * isSoftBankEmoji passes, so a key outside 0xE000..0xEFFF would never be consulted. The 471 is
	 * only an initial capacity.
	 */
	private static final SparseIntArray sSoftbanksMap = new SparseIntArray(471);

	/**
	 * The context argument is not used; the result comes from sEmojisMap alone, and it is 0 when
	 * the code point is unknown.
	 */
	private static int getEmojiResource(Context context, int codePoint) {
		return sEmojisMap.get(codePoint);
	}

	/**
	 * The char widens to int, so 0xE056 looks up key 0xE056. A SoftBank char with no entry yields
	 * 0, which sends the caller on to the code-point lookup.
	 */
	private static int getSoftbankEmojiResource(char c) {
		return sSoftbanksMap.get(c);
	}

	/**
	 * Attaches an EmojiSpan over every recognised emoji in text, in place, each drawn with
	 * emojiSize and lineSpacingExtra. Chars that match neither table are left untouched.
	 */
	public static void addEmojis(Context context, Spannable text,
			int emojiSize, float lineSpacingExtra) {
		final int textLength = text.length();
		// Existing EmojiSpans are removed first, so calling this again on the same text, for
		// example after an edit, does not stack a second span on an emoji that is already covered.
		// Removing spans leaves the length unchanged, so textLength stays valid.
		final EmojiSpan[] oldSpans = text.getSpans(0, textLength,
				EmojiSpan.class);
		for (int i = 0; i < oldSpans.length; i++) {
			text.removeSpan(oldSpans[i]);
		}

		for (int i = 0; i < textLength;) {
			int resId = 0;
			int increment = 0;
			char c = text.charAt(i);
			// A SoftBank hit consumes exactly one char. On a miss, resId stays 0 and the
			// code-point branch below runs and sets increment, so the 0 written here never
			// survives to the end of the step.
			if (isSoftBankEmoji(c)) {
				resId = getSoftbankEmojiResource(c);
				if (resId == 0) {
					increment = 0;
				} else {
					increment = 1;
				}
			}

			// Runs for every char that was not a SoftBank hit, including SoftBank chars missing
			// from sSoftbanksMap. Character.codePointAt joins a surrogate pair, so charCount is 2
			// for a supplementary code point such as 0x1F60A and 1 otherwise. This keeps increment
			// at 1 or more, so the loop always advances.
			if (resId == 0) {
				int codePoint = Character.codePointAt(text, i);
				increment = Character.charCount(codePoint);
				// Code points at or below 0xff are never looked up, so plain Latin text skips the
				// table; 'a' (0x61) gets no span.
				if (codePoint > 0xff) {
					resId = getEmojiResource(context, codePoint);

				}
			}

			// The span covers i to i + increment with exclusive ends, so text typed at either edge
			// is not absorbed into the image. Worked case, "a" then U+1F60A: at i=0 'a' gets no
			// span and i becomes 1. At i=1 the surrogate pair maps to emoji_1 and gets a span over
			// chars 1..3. Then i becomes 3, which equals the length, and the loop ends.
			if (resId > 0) {
				text.setSpan(new EmojiSpan(context, resId, emojiSize,
						lineSpacingExtra), i, i + increment,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			i += increment;
		}
	}

	/**
	 * Returns how many chars from the start of text fit within width, counting emojiSize for each
	 * emoji and textSize for every other code point. Like addEmojis, it strips existing EmojiSpans
	 * first but adds none back. The text therefore leaves this call without any EmojiSpan, so a
	 * caller that wants images calls addEmojis afterwards.
	 */
	public static int getEmojisTextCount(Context context, Spannable text,
			int textSize, int emojiSize, int width) {
		final int textLength = text.length();
		final EmojiSpan[] oldSpans = text.getSpans(0, textLength,
				EmojiSpan.class);
		for (int i = 0; i < oldSpans.length; i++) {
			text.removeSpan(oldSpans[i]);
		}
		// ret is the char index just past the last unit that fit; lengh is the running total of
		// unit widths.
		int ret = 0;
		int lengh = 0;
		for (int i = 0; i < textLength;) {
			int resId = 0;
			int increment = 0;
			char c = text.charAt(i);
			// Unit recognition is the same as in addEmojis, so both methods split the text
			// identically. A change to one scan has to be mirrored in the other, or the measured
			// prefix and the spanned emoji would disagree.
			if (isSoftBankEmoji(c)) {
				resId = getSoftbankEmojiResource(c);
				if (resId == 0) {
					increment = 0;
				} else {
					increment = 1;
				}
			}

			if (resId == 0) {
				int codePoint = Character.codePointAt(text, i);
				increment = Character.charCount(codePoint);
				if (codePoint > 0xff) {
					resId = getEmojiResource(context, codePoint);
				}
			}

			// Each unit adds a fixed width whatever its real glyph width, and a surrogate pair
			// counts once. Worked case with textSize 10, emojiSize 20, width 35 on "ab" then
			// U+1F60A: 'a' brings lengh to 10 and ret to 1, and 'b' brings them to 20 and 2. The
			// emoji brings lengh to 40, which exceeds 35, so the method returns 2.
			lengh = lengh + ((resId > 0) ? emojiSize : textSize);
			// The test is strictly greater, so a unit that lands exactly on width still fits.
			// Setting ret to i drops the overflowing unit whole, so the returned count never
			// splits an emoji's surrogate pair. If the very first unit is wider than width, the
			// result is 0.
			if (lengh > width) {
				ret = i;
				break;
			}
			// ret advances together with i, so it always ends on a unit boundary.
			ret = i + increment;
			i += increment;
		}
		// Text that fits entirely returns textLength, and empty text returns 0 because the loop
		// never runs.
		return ret;
	}

	/**
	 * Pairs each code point with its drawable, in the order the static initializer below adds
	 * them. Java runs static field initializers and static blocks in textual order, so this list
	 * and both maps must stay declared above the static block; otherwise the block would find them
	 * null.
	 */
	public final static ArrayList<EmojiInfo> emojiInfos = new ArrayList<EmojiInfo>();

	static {
		// Every entry follows one pattern. It appends to emojiInfos, maps the code point in
		// sEmojisMap, and usually maps a SoftBank char to the same drawable, so an emoji arriving
		// in either encoding shows the same image.
		emojiInfos.add(new EmojiInfo(0x1F60A, R.drawable.emoji_1));
		sEmojisMap.put(0x1F60A, R.drawable.emoji_1);
		sSoftbanksMap.put(0xE056, R.drawable.emoji_1);
		emojiInfos.add(new EmojiInfo(0x1F603, R.drawable.emoji_2));
		sEmojisMap.put(0x1F603, R.drawable.emoji_2);
		sSoftbanksMap.put(0xE057, R.drawable.emoji_2);
		emojiInfos.add(new EmojiInfo(0x1F61E, R.drawable.emoji_3));
		sEmojisMap.put(0x1F61E, R.drawable.emoji_3);
		sSoftbanksMap.put(0xE058, R.drawable.emoji_3);
		emojiInfos.add(new EmojiInfo(0x1F620, R.drawable.emoji_4));
		sEmojisMap.put(0x1F620, R.drawable.emoji_4);
		sSoftbanksMap.put(0xE059, R.drawable.emoji_4);
		emojiInfos.add(new EmojiInfo(0x1F61C, R.drawable.emoji_5));
		sEmojisMap.put(0x1F61C, R.drawable.emoji_5);
		sSoftbanksMap.put(0xE105, R.drawable.emoji_5);
		emojiInfos.add(new EmojiInfo(0x1F60D, R.drawable.emoji_6));
		sEmojisMap.put(0x1F60D, R.drawable.emoji_6);
		sSoftbanksMap.put(0xE106, R.drawable.emoji_6);
		emojiInfos.add(new EmojiInfo(0x1F631, R.drawable.emoji_7));
		sEmojisMap.put(0x1F631, R.drawable.emoji_7);
		sSoftbanksMap.put(0xE107, R.drawable.emoji_7);
		emojiInfos.add(new EmojiInfo(0x1F613, R.drawable.emoji_8));
		sEmojisMap.put(0x1F613, R.drawable.emoji_8);
		sSoftbanksMap.put(0xE108, R.drawable.emoji_8);
		emojiInfos.add(new EmojiInfo(0x1F625, R.drawable.emoji_9));
		sEmojisMap.put(0x1F625, R.drawable.emoji_9);
		sSoftbanksMap.put(0xE401, R.drawable.emoji_9);
		emojiInfos.add(new EmojiInfo(0x1F60F, R.drawable.emoji_10));
		sEmojisMap.put(0x1F60F, R.drawable.emoji_10);
		sSoftbanksMap.put(0xE402, R.drawable.emoji_10);
		emojiInfos.add(new EmojiInfo(0x1F614, R.drawable.emoji_11));
		sEmojisMap.put(0x1F614, R.drawable.emoji_11);
		sSoftbanksMap.put(0xE403, R.drawable.emoji_11);
		emojiInfos.add(new EmojiInfo(0x1F601, R.drawable.emoji_12));
		sEmojisMap.put(0x1F601, R.drawable.emoji_12);
		sSoftbanksMap.put(0xE404, R.drawable.emoji_12);
		emojiInfos.add(new EmojiInfo(0x1F609, R.drawable.emoji_13));
		sEmojisMap.put(0x1F609, R.drawable.emoji_13);
		sSoftbanksMap.put(0xE405, R.drawable.emoji_13);
		emojiInfos.add(new EmojiInfo(0x1F623, R.drawable.emoji_14));
		sEmojisMap.put(0x1F623, R.drawable.emoji_14);
		sSoftbanksMap.put(0xE406, R.drawable.emoji_14);
		emojiInfos.add(new EmojiInfo(0x1F616, R.drawable.emoji_15));
		sEmojisMap.put(0x1F616, R.drawable.emoji_15);
		sSoftbanksMap.put(0xE407, R.drawable.emoji_15);
		emojiInfos.add(new EmojiInfo(0x1F62A, R.drawable.emoji_16));
		sEmojisMap.put(0x1F62A, R.drawable.emoji_16);
		sSoftbanksMap.put(0xE408, R.drawable.emoji_16);
		// This entry has no SoftBank line, so 0x1F61D is recognised only in its Unicode form.
		emojiInfos.add(new EmojiInfo(0x1F61D, R.drawable.emoji_17));
		sEmojisMap.put(0x1F61D, R.drawable.emoji_17);
		emojiInfos.add(new EmojiInfo(0x1F632, R.drawable.emoji_18));
		sEmojisMap.put(0x1F632, R.drawable.emoji_18);
		sSoftbanksMap.put(0xE410, R.drawable.emoji_18);
		emojiInfos.add(new EmojiInfo(0x1F62D, R.drawable.emoji_19));
		sEmojisMap.put(0x1F62D, R.drawable.emoji_19);
		sSoftbanksMap.put(0xE411, R.drawable.emoji_19);
		emojiInfos.add(new EmojiInfo(0x1F602, R.drawable.emoji_20));
		sEmojisMap.put(0x1F602, R.drawable.emoji_20);
		sSoftbanksMap.put(0xE412, R.drawable.emoji_20);
		emojiInfos.add(new EmojiInfo(0x1F622, R.drawable.emoji_21));
		sEmojisMap.put(0x1F622, R.drawable.emoji_21);
		sSoftbanksMap.put(0xE413, R.drawable.emoji_21);
		// 0x263A is a single BMP char, so the scan gives it an increment of 1 and a one-char span,
		// unlike the surrogate-pair entries above.
		emojiInfos.add(new EmojiInfo(0x263A, R.drawable.emoji_22));
		sEmojisMap.put(0x263A, R.drawable.emoji_22);
		sSoftbanksMap.put(0xE414, R.drawable.emoji_22);
		emojiInfos.add(new EmojiInfo(0x1F604, R.drawable.emoji_23));
		sEmojisMap.put(0x1F604, R.drawable.emoji_23);
		// This is another entry with no SoftBank mapping; only the code point 0x1F604 reaches
		// emoji_23.
		emojiInfos.add(new EmojiInfo(0x1F621, R.drawable.emoji_24));
		sEmojisMap.put(0x1F621, R.drawable.emoji_24);
		sSoftbanksMap.put(0xE416, R.drawable.emoji_24);
		emojiInfos.add(new EmojiInfo(0x1F61A, R.drawable.emoji_25));
		sEmojisMap.put(0x1F61A, R.drawable.emoji_25);
		sSoftbanksMap.put(0xE417, R.drawable.emoji_25);
		emojiInfos.add(new EmojiInfo(0x1F618, R.drawable.emoji_26));
		sEmojisMap.put(0x1F618, R.drawable.emoji_26);
		sSoftbanksMap.put(0xE418, R.drawable.emoji_26);
		emojiInfos.add(new EmojiInfo(0x1F60C, R.drawable.emoji_27));
		sEmojisMap.put(0x1F60C, R.drawable.emoji_27);
		emojiInfos.add(new EmojiInfo(0x1F628, R.drawable.emoji_28));
		sEmojisMap.put(0x1F628, R.drawable.emoji_28);
		sSoftbanksMap.put(0xE40B, R.drawable.emoji_28);
		emojiInfos.add(new EmojiInfo(0x1F637, R.drawable.emoji_29));
		sEmojisMap.put(0x1F637, R.drawable.emoji_29);
		sSoftbanksMap.put(0xE40C, R.drawable.emoji_29);
		emojiInfos.add(new EmojiInfo(0x1F633, R.drawable.emoji_30));
		sEmojisMap.put(0x1F633, R.drawable.emoji_30);
		sSoftbanksMap.put(0xE40D, R.drawable.emoji_30);
		emojiInfos.add(new EmojiInfo(0x1F612, R.drawable.emoji_31));
		sEmojisMap.put(0x1F612, R.drawable.emoji_31);
		sSoftbanksMap.put(0xE40E, R.drawable.emoji_31);
		emojiInfos.add(new EmojiInfo(0x1F630, R.drawable.emoji_32));
		sEmojisMap.put(0x1F630, R.drawable.emoji_32);
		sSoftbanksMap.put(0xE40F, R.drawable.emoji_32);
		emojiInfos.add(new EmojiInfo(0x1F47F, R.drawable.emoji_33));
		sEmojisMap.put(0x1F47F, R.drawable.emoji_33);
		sSoftbanksMap.put(0xE11A, R.drawable.emoji_33);
		emojiInfos.add(new EmojiInfo(0x1F339, R.drawable.emoji_34));
		sEmojisMap.put(0x1F339, R.drawable.emoji_34);
		sSoftbanksMap.put(0xE032, R.drawable.emoji_34);
		emojiInfos.add(new EmojiInfo(0x1F444, R.drawable.emoji_35));
		sEmojisMap.put(0x1F444, R.drawable.emoji_35);
		sSoftbanksMap.put(0xE41C, R.drawable.emoji_35);
		emojiInfos.add(new EmojiInfo(0x2764, R.drawable.emoji_36));
		sEmojisMap.put(0x2764, R.drawable.emoji_36);
		sSoftbanksMap.put(0xE022, R.drawable.emoji_36);
		emojiInfos.add(new EmojiInfo(0x1F494, R.drawable.emoji_37));
		sEmojisMap.put(0x1F494, R.drawable.emoji_37);
		sSoftbanksMap.put(0xE023, R.drawable.emoji_37);
		emojiInfos.add(new EmojiInfo(0x1F496, R.drawable.emoji_38));
		sEmojisMap.put(0x1F496, R.drawable.emoji_38);
		emojiInfos.add(new EmojiInfo(0x1F497, R.drawable.emoji_39));
		sEmojisMap.put(0x1F497, R.drawable.emoji_39);
		emojiInfos.add(new EmojiInfo(0x1F498, R.drawable.emoji_40));
		sEmojisMap.put(0x1F498, R.drawable.emoji_40);
		sSoftbanksMap.put(0xE329, R.drawable.emoji_40);
		// The code points from here run 0x2648, 0x2649, 0x2650 before 0x264A. emojiInfos keeps
		// this insertion order, while SparseIntArray keeps its keys sorted internally, so lookups
		// do not depend on the order.
		emojiInfos.add(new EmojiInfo(0x2648, R.drawable.emoji_41));
		sEmojisMap.put(0x2648, R.drawable.emoji_41);
		sSoftbanksMap.put(0xE23F, R.drawable.emoji_41);
		emojiInfos.add(new EmojiInfo(0x2649, R.drawable.emoji_42));
		sEmojisMap.put(0x2649, R.drawable.emoji_42);
		sSoftbanksMap.put(0xE240, R.drawable.emoji_42);
		emojiInfos.add(new EmojiInfo(0x2650, R.drawable.emoji_43));
		sEmojisMap.put(0x2650, R.drawable.emoji_43);
		sSoftbanksMap.put(0xE247, R.drawable.emoji_43);
		emojiInfos.add(new EmojiInfo(0x2651, R.drawable.emoji_44));
		sEmojisMap.put(0x2651, R.drawable.emoji_44);
		sSoftbanksMap.put(0xE248, R.drawable.emoji_44);
		emojiInfos.add(new EmojiInfo(0x2652, R.drawable.emoji_45));
		sEmojisMap.put(0x2652, R.drawable.emoji_45);
		sSoftbanksMap.put(0xE249, R.drawable.emoji_45);
		emojiInfos.add(new EmojiInfo(0x2653, R.drawable.emoji_46));
		sEmojisMap.put(0x2653, R.drawable.emoji_46);
		sSoftbanksMap.put(0xE24A, R.drawable.emoji_46);
		emojiInfos.add(new EmojiInfo(0x264A, R.drawable.emoji_47));
		sEmojisMap.put(0x264A, R.drawable.emoji_47);
		sSoftbanksMap.put(0xE241, R.drawable.emoji_47);
		emojiInfos.add(new EmojiInfo(0x264B, R.drawable.emoji_48));
		sEmojisMap.put(0x264B, R.drawable.emoji_48);
		sSoftbanksMap.put(0xE242, R.drawable.emoji_48);
		emojiInfos.add(new EmojiInfo(0x264C, R.drawable.emoji_49));
		sEmojisMap.put(0x264C, R.drawable.emoji_49);
		sSoftbanksMap.put(0xE243, R.drawable.emoji_49);
		emojiInfos.add(new EmojiInfo(0x264D, R.drawable.emoji_50));
		sEmojisMap.put(0x264D, R.drawable.emoji_50);
		sSoftbanksMap.put(0xE244, R.drawable.emoji_50);
		emojiInfos.add(new EmojiInfo(0x264E, R.drawable.emoji_51));
		sEmojisMap.put(0x264E, R.drawable.emoji_51);
		sSoftbanksMap.put(0xE245, R.drawable.emoji_51);
		emojiInfos.add(new EmojiInfo(0x264F, R.drawable.emoji_52));
		sEmojisMap.put(0x264F, R.drawable.emoji_52);
		sSoftbanksMap.put(0xE246, R.drawable.emoji_52);
		emojiInfos.add(new EmojiInfo(0x1F52F, R.drawable.emoji_53));
		sEmojisMap.put(0x1F52F, R.drawable.emoji_53);
		// The SoftBank keys in this run start at 0xE001. Like every SoftBank key, each must lie in
		// 0xE000..0xEFFF to be reachable.
		emojiInfos.add(new EmojiInfo(0x1F466, R.drawable.emoji_54));
		sEmojisMap.put(0x1F466, R.drawable.emoji_54);
		sSoftbanksMap.put(0xE001, R.drawable.emoji_54);
		emojiInfos.add(new EmojiInfo(0x1F467, R.drawable.emoji_55));
		sEmojisMap.put(0x1F467, R.drawable.emoji_55);
		sSoftbanksMap.put(0xE002, R.drawable.emoji_55);
		emojiInfos.add(new EmojiInfo(0x1F468, R.drawable.emoji_56));
		sEmojisMap.put(0x1F468, R.drawable.emoji_56);
		sSoftbanksMap.put(0xE004, R.drawable.emoji_56);
		emojiInfos.add(new EmojiInfo(0x1F469, R.drawable.emoji_57));
		sEmojisMap.put(0x1F469, R.drawable.emoji_57);
		sSoftbanksMap.put(0xE005, R.drawable.emoji_57);
		emojiInfos.add(new EmojiInfo(0x1F481, R.drawable.emoji_58));
		sEmojisMap.put(0x1F481, R.drawable.emoji_58);
		sSoftbanksMap.put(0xE253, R.drawable.emoji_58);
		emojiInfos.add(new EmojiInfo(0x1F4A6, R.drawable.emoji_59));
		sEmojisMap.put(0x1F4A6, R.drawable.emoji_59);
		sSoftbanksMap.put(0xE331, R.drawable.emoji_59);
		emojiInfos.add(new EmojiInfo(0x1F4A8, R.drawable.emoji_60));
		sEmojisMap.put(0x1F4A8, R.drawable.emoji_60);
		sSoftbanksMap.put(0xE330, R.drawable.emoji_60);
		emojiInfos.add(new EmojiInfo(0x1F3C0, R.drawable.emoji_61));
		sEmojisMap.put(0x1F3C0, R.drawable.emoji_61);
		sSoftbanksMap.put(0xE42A, R.drawable.emoji_61);
		emojiInfos.add(new EmojiInfo(0x26BD, R.drawable.emoji_62));
		sEmojisMap.put(0x26BD, R.drawable.emoji_62);
		sSoftbanksMap.put(0xE018, R.drawable.emoji_62);
		emojiInfos.add(new EmojiInfo(0x26BE, R.drawable.emoji_63));
		sEmojisMap.put(0x26BE, R.drawable.emoji_63);
		sSoftbanksMap.put(0xE016, R.drawable.emoji_63);
		emojiInfos.add(new EmojiInfo(0x1F3BE, R.drawable.emoji_64));
		sEmojisMap.put(0x1F3BE, R.drawable.emoji_64);
		sSoftbanksMap.put(0xE015, R.drawable.emoji_64);
		emojiInfos.add(new EmojiInfo(0x1F3BF, R.drawable.emoji_65));
		sEmojisMap.put(0x1F3BF, R.drawable.emoji_65);
		sSoftbanksMap.put(0xE013, R.drawable.emoji_65);
		emojiInfos.add(new EmojiInfo(0x1F3C4, R.drawable.emoji_66));
		sEmojisMap.put(0x1F3C4, R.drawable.emoji_66);
		sSoftbanksMap.put(0xE017, R.drawable.emoji_66);
		emojiInfos.add(new EmojiInfo(0x1F3B5, R.drawable.emoji_67));
		sEmojisMap.put(0x1F3B5, R.drawable.emoji_67);
		sSoftbanksMap.put(0xE03E, R.drawable.emoji_67);
		emojiInfos.add(new EmojiInfo(0x1F34E, R.drawable.emoji_68));
		sEmojisMap.put(0x1F34E, R.drawable.emoji_68);
		sSoftbanksMap.put(0xE345, R.drawable.emoji_68);
		emojiInfos.add(new EmojiInfo(0x1F34A, R.drawable.emoji_69));
		sEmojisMap.put(0x1F34A, R.drawable.emoji_69);
		sSoftbanksMap.put(0xE346, R.drawable.emoji_69);
		emojiInfos.add(new EmojiInfo(0x1F353, R.drawable.emoji_70));
		sEmojisMap.put(0x1F353, R.drawable.emoji_70);
		sSoftbanksMap.put(0xE347, R.drawable.emoji_70);
		emojiInfos.add(new EmojiInfo(0x1F349, R.drawable.emoji_71));
		sEmojisMap.put(0x1F349, R.drawable.emoji_71);
		sSoftbanksMap.put(0xE348, R.drawable.emoji_71);
		emojiInfos.add(new EmojiInfo(0x1F345, R.drawable.emoji_72));
		sEmojisMap.put(0x1F345, R.drawable.emoji_72);
		sSoftbanksMap.put(0xE349, R.drawable.emoji_72);
		emojiInfos.add(new EmojiInfo(0x1F35E, R.drawable.emoji_73));
		sEmojisMap.put(0x1F35E, R.drawable.emoji_73);
		sSoftbanksMap.put(0xE339, R.drawable.emoji_73);
		emojiInfos.add(new EmojiInfo(0x1F375, R.drawable.emoji_74));
		sEmojisMap.put(0x1F375, R.drawable.emoji_74);
		sSoftbanksMap.put(0xE338, R.drawable.emoji_74);
		emojiInfos.add(new EmojiInfo(0x1F363, R.drawable.emoji_75));
		sEmojisMap.put(0x1F363, R.drawable.emoji_75);
		sSoftbanksMap.put(0xE344, R.drawable.emoji_75);
		emojiInfos.add(new EmojiInfo(0x1F35C, R.drawable.emoji_76));
		sEmojisMap.put(0x1F35C, R.drawable.emoji_76);
		sSoftbanksMap.put(0xE340, R.drawable.emoji_76);
		emojiInfos.add(new EmojiInfo(0x1F35B, R.drawable.emoji_77));
		sEmojisMap.put(0x1F35B, R.drawable.emoji_77);
		sSoftbanksMap.put(0xE341, R.drawable.emoji_77);
		emojiInfos.add(new EmojiInfo(0x1F359, R.drawable.emoji_78));
		sEmojisMap.put(0x1F359, R.drawable.emoji_78);
		sSoftbanksMap.put(0xE342, R.drawable.emoji_78);
		// There is no SoftBank mapping for emoji_79; that drawable is reachable only through
		// 0x1F41F.
		emojiInfos.add(new EmojiInfo(0x1F41F, R.drawable.emoji_79));
		sEmojisMap.put(0x1F41F, R.drawable.emoji_79);
		emojiInfos.add(new EmojiInfo(0x1F362, R.drawable.emoji_80));
		sEmojisMap.put(0x1F362, R.drawable.emoji_80);
		sSoftbanksMap.put(0xE343, R.drawable.emoji_80);
		emojiInfos.add(new EmojiInfo(0x1F3AC, R.drawable.emoji_81));
		sEmojisMap.put(0x1F3AC, R.drawable.emoji_81);
		sSoftbanksMap.put(0xE324, R.drawable.emoji_81);
		emojiInfos.add(new EmojiInfo(0x1F4F7, R.drawable.emoji_82));
		sEmojisMap.put(0x1F4F7, R.drawable.emoji_82);
		sSoftbanksMap.put(0xE008, R.drawable.emoji_82);
		emojiInfos.add(new EmojiInfo(0x1F45C, R.drawable.emoji_83));
		sEmojisMap.put(0x1F45C, R.drawable.emoji_83);
		sSoftbanksMap.put(0xE323, R.drawable.emoji_83);
		emojiInfos.add(new EmojiInfo(0x1F488, R.drawable.emoji_84));
		sEmojisMap.put(0x1F488, R.drawable.emoji_84);
		sSoftbanksMap.put(0xE320, R.drawable.emoji_84);
		emojiInfos.add(new EmojiInfo(0x1F455, R.drawable.emoji_85));
		sEmojisMap.put(0x1F455, R.drawable.emoji_85);
		sSoftbanksMap.put(0xE006, R.drawable.emoji_85);
		emojiInfos.add(new EmojiInfo(0x1F454, R.drawable.emoji_86));
		sEmojisMap.put(0x1F454, R.drawable.emoji_86);
		sSoftbanksMap.put(0xE302, R.drawable.emoji_86);
		emojiInfos.add(new EmojiInfo(0x1F45E, R.drawable.emoji_87));
		sEmojisMap.put(0x1F45E, R.drawable.emoji_87);
		sSoftbanksMap.put(0xE007, R.drawable.emoji_87);
		emojiInfos.add(new EmojiInfo(0x1F452, R.drawable.emoji_88));
		sEmojisMap.put(0x1F452, R.drawable.emoji_88);
		sSoftbanksMap.put(0xE318, R.drawable.emoji_88);
		emojiInfos.add(new EmojiInfo(0x1F380, R.drawable.emoji_89));
		sEmojisMap.put(0x1F380, R.drawable.emoji_89);
		sSoftbanksMap.put(0xE314, R.drawable.emoji_89);
		emojiInfos.add(new EmojiInfo(0x1F457, R.drawable.emoji_90));
		sEmojisMap.put(0x1F457, R.drawable.emoji_90);
		sSoftbanksMap.put(0xE319, R.drawable.emoji_90);
		emojiInfos.add(new EmojiInfo(0x1F459, R.drawable.emoji_91));
		sEmojisMap.put(0x1F459, R.drawable.emoji_91);
		sSoftbanksMap.put(0xE322, R.drawable.emoji_91);
		emojiInfos.add(new EmojiInfo(0x1F458, R.drawable.emoji_92));
		sEmojisMap.put(0x1F458, R.drawable.emoji_92);
		sSoftbanksMap.put(0xE321, R.drawable.emoji_92);
		emojiInfos.add(new EmojiInfo(0x1F334, R.drawable.emoji_93));
		sEmojisMap.put(0x1F334, R.drawable.emoji_93);
		sSoftbanksMap.put(0xE307, R.drawable.emoji_93);
		emojiInfos.add(new EmojiInfo(0x1F335, R.drawable.emoji_94));
		sEmojisMap.put(0x1F335, R.drawable.emoji_94);
		sSoftbanksMap.put(0xE308, R.drawable.emoji_94);
		emojiInfos.add(new EmojiInfo(0x1F33B, R.drawable.emoji_95));
		sEmojisMap.put(0x1F33B, R.drawable.emoji_95);
		sSoftbanksMap.put(0xE305, R.drawable.emoji_95);
		emojiInfos.add(new EmojiInfo(0x1F490, R.drawable.emoji_96));
		sEmojisMap.put(0x1F490, R.drawable.emoji_96);
		sSoftbanksMap.put(0xE306, R.drawable.emoji_96);
		emojiInfos.add(new EmojiInfo(0x1F338, R.drawable.emoji_97));
		sEmojisMap.put(0x1F338, R.drawable.emoji_97);
		sSoftbanksMap.put(0xE030, R.drawable.emoji_97);
		emojiInfos.add(new EmojiInfo(0x1F33A, R.drawable.emoji_98));
		sEmojisMap.put(0x1F33A, R.drawable.emoji_98);
		sSoftbanksMap.put(0xE303, R.drawable.emoji_98);
		emojiInfos.add(new EmojiInfo(0x1F337, R.drawable.emoji_99));
		sEmojisMap.put(0x1F337, R.drawable.emoji_99);
		sSoftbanksMap.put(0xE304, R.drawable.emoji_99);
		emojiInfos.add(new EmojiInfo(0x1F388, R.drawable.emoji_100));
		sEmojisMap.put(0x1F388, R.drawable.emoji_100);
		sSoftbanksMap.put(0xE310, R.drawable.emoji_100);
		emojiInfos.add(new EmojiInfo(0x270A, R.drawable.emoji_101));
		sEmojisMap.put(0x270A, R.drawable.emoji_101);
		sSoftbanksMap.put(0xE010, R.drawable.emoji_101);
		// 0x270B is added without a SoftBank key, while its neighbours 0x270A and 0x270C have one.
		emojiInfos.add(new EmojiInfo(0x270B, R.drawable.emoji_102));
		sEmojisMap.put(0x270B, R.drawable.emoji_102);
		emojiInfos.add(new EmojiInfo(0x270C, R.drawable.emoji_103));
		sEmojisMap.put(0x270C, R.drawable.emoji_103);
		sSoftbanksMap.put(0xE011, R.drawable.emoji_103);
		emojiInfos.add(new EmojiInfo(0x1F44C, R.drawable.emoji_104));
		sEmojisMap.put(0x1F44C, R.drawable.emoji_104);
		sSoftbanksMap.put(0xE420, R.drawable.emoji_104);
		emojiInfos.add(new EmojiInfo(0x1F4AA, R.drawable.emoji_105));
		sEmojisMap.put(0x1F4AA, R.drawable.emoji_105);
		sSoftbanksMap.put(0xE14C, R.drawable.emoji_105);
		emojiInfos.add(new EmojiInfo(0x1F64F, R.drawable.emoji_106));
		sEmojisMap.put(0x1F64F, R.drawable.emoji_106);
		sSoftbanksMap.put(0xE41D, R.drawable.emoji_106);
		emojiInfos.add(new EmojiInfo(0x1F4A9, R.drawable.emoji_107));
		sEmojisMap.put(0x1F4A9, R.drawable.emoji_107);
		sSoftbanksMap.put(0xE05A, R.drawable.emoji_107);
		emojiInfos.add(new EmojiInfo(0x1F4A3, R.drawable.emoji_108));
		sEmojisMap.put(0x1F4A3, R.drawable.emoji_108);
		sSoftbanksMap.put(0xE311, R.drawable.emoji_108);
		emojiInfos.add(new EmojiInfo(0x1F440, R.drawable.emoji_109));
		sEmojisMap.put(0x1F440, R.drawable.emoji_109);
		sSoftbanksMap.put(0xE419, R.drawable.emoji_109);
		emojiInfos.add(new EmojiInfo(0x1F389, R.drawable.emoji_110));
		sEmojisMap.put(0x1F389, R.drawable.emoji_110);
		sSoftbanksMap.put(0xE312, R.drawable.emoji_110);
		emojiInfos.add(new EmojiInfo(0x1F4E3, R.drawable.emoji_111));
		sEmojisMap.put(0x1F4E3, R.drawable.emoji_111);
		sSoftbanksMap.put(0xE317, R.drawable.emoji_111);
		// The next two entries, 0x1F4DD and 0x260E, also lack SoftBank keys. A SoftBank char with
		// no entry falls through to sEmojisMap, and none of the code points added here lie in
		// 0xE000..0xEFFF.
		emojiInfos.add(new EmojiInfo(0x1F4DD, R.drawable.emoji_112));
		sEmojisMap.put(0x1F4DD, R.drawable.emoji_112);
		emojiInfos.add(new EmojiInfo(0x260E, R.drawable.emoji_113));
		sEmojisMap.put(0x260E, R.drawable.emoji_113);
		emojiInfos.add(new EmojiInfo(0x1F514, R.drawable.emoji_114));
		sEmojisMap.put(0x1F514, R.drawable.emoji_114);
		sSoftbanksMap.put(0xE325, R.drawable.emoji_114);
		emojiInfos.add(new EmojiInfo(0x2702, R.drawable.emoji_115));
		sEmojisMap.put(0x2702, R.drawable.emoji_115);
		sSoftbanksMap.put(0xE313, R.drawable.emoji_115);
		emojiInfos.add(new EmojiInfo(0x2B55, R.drawable.emoji_116));
		sEmojisMap.put(0x2B55, R.drawable.emoji_116);
		sSoftbanksMap.put(0xE332, R.drawable.emoji_116);
		emojiInfos.add(new EmojiInfo(0x274C, R.drawable.emoji_117));
		sEmojisMap.put(0x274C, R.drawable.emoji_117);
		emojiInfos.add(new EmojiInfo(0x2757, R.drawable.emoji_118));
		sEmojisMap.put(0x2757, R.drawable.emoji_118);
		sSoftbanksMap.put(0xE021, R.drawable.emoji_118);
		emojiInfos.add(new EmojiInfo(0x2753, R.drawable.emoji_119));
		sEmojisMap.put(0x2753, R.drawable.emoji_119);
		sSoftbanksMap.put(0xE020, R.drawable.emoji_119);
		// This is the final entry. A new emoji needs its emojiInfos and sEmojisMap lines, plus an
		// sSoftbanksMap line if it also has a SoftBank form, and they must point to the same
		// drawable so both encodings render alike.
		emojiInfos.add(new EmojiInfo(0x3299, R.drawable.emoji_120));
		sEmojisMap.put(0x3299, R.drawable.emoji_120);
		sSoftbanksMap.put(0xE315, R.drawable.emoji_120);
	}
}
