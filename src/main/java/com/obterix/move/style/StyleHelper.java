/*
 * Static helpers for form-driven style pages built from a StyleFormData tree. They group its form
 * items, find forms of a given style, build paged URLs, and render HTML whose images come first
 * from a StyleDrawableObserver cache and then from a DrawablePullover. They also turn "r,g,b,a"
 * strings into colors and state drawables, and format ratings. The comment methods edit the
 * StyleFormData held by a StyleLayout in place: addCommentSending puts a comment carrying a UUID
 * at the head of a list, addCommentFail marks it by that UUID, and addSuccessData swaps it for the
 * server rows. Each comment call then asks the visible StyleListView children to refresh.
 */
package com.obterix.move.style;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.ImageView;

import com.obterix.move.community.ReleaseCommunityHelper;
import com.obterix.move.drawable.BitmapHelper;
import com.obterix.move.drawable.StyleDrawableObserver;
import com.obterix.move.netprotocol.NdDataConst;
import com.obterix.move.netprotocol.StyleFormData;
import com.obterix.move.pullover.DrawablePullover;
import com.obterix.move.style.form.StyleForm;
import com.obterix.move.style.form.StyleForm1;
import com.obterix.move.style.form.StyleForm4;
import com.obterix.move.style.form.StyleForm6;
import com.obterix.move.style.view.FormView;
import com.obterix.move.style.view.StyleCommentFormView;
import com.obterix.move.style.view.StyleLayout;
import com.obterix.move.style.view.StyleListView;
import com.obterix.move.style.view.StyleRidingDynamicFormView;
import com.obterix.move.style.view.StyleView;
import com.obterix.move.util.Log;
import com.obterix.move.util.URLEmender;
import com.obterix.move.util.Utils;

import java.util.ArrayList;
import java.util.Map;

/**
 * Holds no state; every member is static and works only on the objects passed in.
 */
public class StyleHelper {
	/**
	 * 从StyleFormData数据中解析出Style List数据
	 * 
	 * @param data
	 * @return
	 */
	public static ArrayList<StyleFromMeta> parseStyleFromData(
			StyleFormData data) {
		// Only neighbouring items are merged: an item joins the last meta when its GroupIndex is
		// non-empty, not "0", and equal to that meta's groupIndex. For GroupIndex values
		// "1","1","0","2","1" the result is four metas: [1,1], [0], [2], [1]. Null items are
		// skipped, and null or empty input gives an empty list.
		ArrayList<StyleFromMeta> mStyleList = new ArrayList<StyleFromMeta>();
		if (data != null && data.Form != null && data.Form.Items != null
				&& !data.Form.Items.isEmpty()) {
			StyleForm tempForm = null;
			StyleFromMeta meta = null;
			StyleFromMeta temp = null;
			for (int i = 0; i < data.Form.Items.size(); i++) {
				// Cleared on every pass so that an item which matches no group never reuses the
				// meta from the previous item.
				meta = null;
				tempForm = data.Form.Items.get(i);
				if (tempForm == null) {
					continue;
				}
				// An empty or "0" GroupIndex always starts a new meta, even when the last meta has
				// the same value.
				if (!TextUtils.isEmpty(tempForm.GroupIndex)
						&& !"0".equals(tempForm.GroupIndex)
						&& mStyleList.size() > 0) {
					temp = mStyleList.get(mStyleList.size() - 1);
					if (temp != null
							&& tempForm.GroupIndex.equals(temp.groupIndex)) {
						meta = temp;
					}
				}
				if (meta == null) {
					meta = new StyleFromMeta();
					meta.groupIndex = tempForm.GroupIndex;
					mStyleList.add(meta);
				}
				meta.addStyleForm(tempForm);
			}
		}
		return mStyleList;
	}

	/**
	 * Returns a position counted over the non-null items only, because a null item is skipped
	 * before i is incremented. For Items [null, A, StyleForm1], A raises i to 1 and the StyleForm1
	 * then gives 1, while its list index is 2. If no StyleForm1 is present, the result is 0.
	 */
	public static int getDynamicDataIndex(StyleFormData data) {
		int count = 0;
		if (data != null && data.Form != null && data.Form.Items != null
				&& !data.Form.Items.isEmpty()) {
			int i = 0;
			for (StyleForm entity : data.Form.Items) {
				if (entity == null) {
					continue;
				}
				if (entity instanceof StyleForm1) {
					count = i;
					break;
				}
				i++;
			}
		}
		return count;
	}

	/**
	 * 检查是否含有骑行动态的模板
	 * 
	 * @param data
	 * @return
	 */
	public static boolean hasStyle1Data(StyleFormData data) {
		boolean hasStyle = false;
		if (data != null && data.Form != null && data.Form.Items != null
				&& !data.Form.Items.isEmpty()) {
			for (StyleForm entity : data.Form.Items) {
				if (entity == null) {
					continue;
				}
				// Both checks must hold: the reported form style is RIDING_DYNAMIC and the object
				// really is a StyleForm1.
				if (entity.getFormStyle() == NdDataConst.FormStyle.RIDING_DYNAMIC) {
					if ((entity instanceof StyleForm1)) {
						hasStyle = true;
						break;
					}
				}
			}
		}
		return hasStyle;
	}

	/**
	 * Returns the first item whose style is COMMENT_LIST and which is a StyleForm6, or null when
	 * there is none or the input is null or empty.
	 */
	public static StyleForm6 getStyle6Data(StyleFormData data) {
		if (data != null && data.Form != null && data.Form.Items != null
				&& !data.Form.Items.isEmpty()) {
			StyleForm6 tempForm = null;
			for (StyleForm entity : data.Form.Items) {
				if (entity == null) {
					continue;
				}
				if (entity.getFormStyle() != NdDataConst.FormStyle.COMMENT_LIST) {
					continue;
				}
				if ((entity instanceof StyleForm6)) {
					tempForm = (StyleForm6) entity;
					break;
				}
			}
			return tempForm;
		}
		return null;
	}

	/**
	 * 检查是否含有轨迹列表的模板
	 * 
	 * @param data
	 * @return
	 */
	public static boolean hasStyle4Data(StyleFormData data) {
		boolean hasStyle = false;
		if (data != null && data.Form != null && data.Form.Items != null
				&& !data.Form.Items.isEmpty()) {
			for (StyleForm entity : data.Form.Items) {
				if (entity == null) {
					continue;
				}
				// As in hasStyle1Data, an item counts only if its style is TRAIL_LIST and its
				// class is StyleForm4.
				if (entity.getFormStyle() == NdDataConst.FormStyle.TRAIL_LIST) {
					if ((entity instanceof StyleForm4)) {
						hasStyle = true;
						break;
					}
				}
			}
		}
		return hasStyle;
	}

	/**
	 *
	 * @param styleFormData
	 * @param position
	 *            第几个列表
	 * @return
	 */
	public static StyleForm getStyleForm(StyleFormData styleFormData,
			int position) {
		// The position indexes the grouped metas, not the raw Items list. With the groups [1,1],
		// [0], [2], position 1 picks the "0" meta. A negative or too large position gives null.
		StyleForm mStyleForm = null;
		if (styleFormData != null && position >= 0) {
			// The data is parsed again on every call, so the result always follows the current
			// Items, at the cost of one full pass.
			ArrayList<StyleFromMeta> mStyleList = StyleHelper
					.parseStyleFromData(styleFormData);
			if (mStyleList != null && !mStyleList.isEmpty()
					&& position < mStyleList.size()) {
				StyleFromMeta styleFromMeta = mStyleList.get(position);
				if (styleFromMeta != null) {
					mStyleForm = styleFromMeta.getStyleForm();
				}
			}
		}
		return mStyleForm;
	}

	/**
	 * 分页参数及标签
	 * 
	 * @param pi
	 * @param ps
	 * @return
	 */
	public static ContentValues getContentValues(int pi, int ps, String tag) {
		// The keys PageIndex, PageSize and Tag are the names that getUrl later writes into the
		// query string.
		ContentValues values = new ContentValues();
		values.put("PageIndex", pi);
		values.put("PageSize", ps);
		values.put("Tag", tag);
		return values;
	}

	/**
	 * Each entry is added as "&key=value", whatever the base URL already holds, and nothing is
	 * URL-encoded. A null value becomes an empty string. For "list?a=1" with PageIndex 2 the
	 * builder holds "list?a=1&PageIndex=2" before URLEmender adds its own parameters.
	 */
	public static String getUrl(String url, ContentValues values) {
		StringBuilder builder = new StringBuilder();
		if (!TextUtils.isEmpty(url)) {
			builder.append(url);
			if (values != null && values.size() > 0) {
				String k = null;
				Object v = null;
				// Entries come out in the ContentValues' own iteration order, not in the order
				// they were put.
				for (Map.Entry<String, Object> entry : values.valueSet()) {
					if (entry == null) {
						continue;
					}
					k = entry.getKey();
					if (!TextUtils.isEmpty(k)) {
						v = entry.getValue();
						builder.append("&").append(k).append("=")
								.append(v == null ? "" : v.toString());
					}
				}
			}
		}
		// An empty url skips every entry, so URLEmender receives an empty string.
		return URLEmender.appendParams(builder.toString());
	}

	/**
	 * 处理StrikeThroughSpan段落问题
	 *
	 * @param text
	 * @return
	 */
	public static SpannableStringBuilder doStrikehtml(Context context,
			String text, DrawablePullover mDrawablePullover, int drawableWidth,
			StyleDrawableObserver mStyleDrawableObserver) {
		// Splits on "</strike>" and then on "<strike>". Text before a strike tag goes through
		// doHtml. Text inside is added as plain text, not parsed as HTML, and carries a
		// MyStrikethroughSpan. For "a<strike>b</strike>c" the result is doHtml("a"), then "b" with
		// the span, then doHtml("c").
		SpannableStringBuilder s = new SpannableStringBuilder();
		if (!TextUtils.isEmpty(text)) {
			// Every run of five &nbsp; is cut to four.
			text = text.replaceAll("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;",
					"&nbsp;&nbsp;&nbsp;&nbsp;");
			// String.split drops trailing empty strings, so "a<strike>b</strike>" yields a single
			// part. That whole string then goes through the else branch to Html.fromHtml.
			String[] strs = text.split("</strike>");
			if (strs != null && strs.length > 1) {
				String[] strs2 = null;
				String str = null;
				for (int i = 0; i < strs.length; i++) {
					str = strs[i];
					strs2 = str.split("<strike>");
					if (strs2 != null && strs2.length > 1) {
						// This call uses the overload with the default width, while the other two
						// calls pass drawableWidth.
						s.append(doHtml(strs2[0], mDrawablePullover,
								mStyleDrawableObserver));
						SpannableString b = new SpannableString(strs2[1]);
						b.setSpan(new MyStrikethroughSpan(), 0,
								strs2[1].length(),
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						s.append(b);
					} else {
						s.append(doHtml(str, mDrawablePullover, drawableWidth,
								mStyleDrawableObserver));
					}
				}
			} else {
				s.append(doHtml(text, mDrawablePullover, drawableWidth,
						mStyleDrawableObserver));
			}
		}
		return s;
	}

	/**
	 * 使用默认图片宽度解析html
	 * 
	 * @param text
	 * @return
	 */
	public static CharSequence doHtml(String text,
			DrawablePullover mDrawablePullover,
			StyleDrawableObserver mStyleDrawableObserver) {
		// Converts 19dp to pixels and rounds to the nearest pixel by adding 0.5 before the cast.
		// At density 1.5, 28.5 + 0.5 gives 29.
		return doHtml(text, mDrawablePullover, (int) (Utils
				.dipDimensionFloat(19) + 0.5f), mStyleDrawableObserver);
	}

	/**
	 * 解析html，图片优先从缓存中获取
	 * 
	 * @param text
	 * @return
	 */
	public static CharSequence doHtml(String text,
			final DrawablePullover mDrawablePullover,
			final int drawableWidth,
			final StyleDrawableObserver mStyleDrawableObserver) {
		// The image getter is asked once for each img source while the HTML is parsed. No tag
		// handler is passed, so unknown tags get the platform's default handling.
		return Html.fromHtml(text, new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				Drawable drawable = null;
				// True only when the observer cache held a valid bitmap for the source, which
				// skips the pullover lookup below.
				boolean mSetDrawableBounds = false;
				if (mStyleDrawableObserver != null) {
					BitmapDrawable mBitmapDrawable = mStyleDrawableObserver
							.get(source);
					if (!BitmapHelper.isBitmapInvalid(mBitmapDrawable)) {
						drawable = mBitmapDrawable;
						mSetDrawableBounds = true;
					}
				}
				// On a cache miss the pullover is asked synchronously. A valid BitmapDrawable is
				// then stored under the bare source string. setImage and setBackGround instead use
				// "prefix_url" keys in the same observer.
				if (!mSetDrawableBounds && mDrawablePullover != null) {
					drawable = mDrawablePullover.getDrawable(0, null, source,
							0);
					if (!BitmapHelper.isBitmapInvalid(drawable)) {
						if (drawable instanceof BitmapDrawable) {
							if(mStyleDrawableObserver != null && !TextUtils.isEmpty(source)){
								mStyleDrawableObserver.put(source, (BitmapDrawable)drawable);
							}
						}
					}
				}
				// Bounds are taken from the drawable's intrinsic size, and drawableWidth plays no
				// part here. A null drawable is returned as is.
				if(drawable != null){
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				}
				return drawable;
			}
		}, null);
	}

	/**
	 * 去掉首尾的换行符("\r\n"、"\r"、"\n")
	 * @param str
	 * @return
	 */
	public static String delNewLine(String str) {
		// Each pass strips one line break, trying the start before the end, and the loop stops
		// when neither end holds one. "\n\r\nab\r" loses "\n", then "\r\n", then the trailing
		// "\r", giving "ab". Null is returned unchanged.
		if (str != null) {
			boolean flag = true;
			while (flag) {
				if (str.startsWith("\r\n")) {
					str = str.replaceFirst("\r\n", "");
				} else if (str.startsWith("\r")) {
					str = str.replaceFirst("\r", "");
				} else if (str.startsWith("\n")) {
					str = str.replaceFirst("\n", "");
				} else if (str.endsWith("\r\n")) {
					// The string ends with "\r\n" here, so lastIndexOf finds that final pair and
					// substring drops exactly those two characters.
					str = str.substring(0, str.lastIndexOf("\r\n"));
				} else if (str.endsWith("\r")) {
					str = str.substring(0, str.lastIndexOf("\r"));
				} else if (str.endsWith("\n")) {
					str = str.substring(0, str.lastIndexOf("\n"));
				} else {
					flag = false;
				}
			}
		}
		return str;
	}

	/**
	 * 在以</a>结尾的段落后追加空格
	 *
	 * @param html
	 * @return
	 */
	public static String appendNBSP(String html) {
		// Text without any break tag is returned unchanged, even when it ends with </a>.
		String toHtml = html;// 转义后的html
		if (!TextUtils.isEmpty(html)) {
			String brStr = "<br>";// 换行html
			String spaStr = "&nbsp;";// 空格html
			boolean isContainsBr = html.contains(brStr);// 是否包含换行符
			// "<br/>" is tried only when no "<br>" exists. In text that mixes both forms, only
			// "<br>" is used as the separator.
			if (!isContainsBr) {
				brStr = "<br/>";
				isContainsBr = html.contains(brStr);// 是否包含换行符
			}
			if (isContainsBr) {
				StringBuilder sbHtml = new StringBuilder();
				boolean isStartBr = html.startsWith(brStr);
				boolean isEndBr = html.endsWith(brStr);
				// A leading break yields an empty first part, which the loop skips because the
				// break is added up front. Trailing breaks produce no part at all, since split
				// drops them, and isEndBr adds them back.
				String[] strArry = html.split(brStr);
				if (strArry != null) {
					sbHtml.append(isStartBr ? brStr : "");// 第一个字符是换行符
					String str = null;
					// For "<br>x<a>y</a><br>z" the parts are "", "x<a>y</a>" and "z". The loop
					// starts at 1 and builds "<br>x<a>y</a>&nbsp;<br>z".
					for (int i = isStartBr ? 1 : 0; i < strArry.length; i++) {
						str = strArry[i];
						sbHtml.append(str);
						// A segment ending with </a> gets an &nbsp; before the next break.
						if (str.endsWith("</a>")) {
							sbHtml.append(spaStr);
						}
						// Breaks are put back only between parts; the last part gets none here.
						if(i < (strArry.length - 1)){
							sbHtml.append(brStr);
						}
					}
					sbHtml.append(isEndBr ? brStr : "");// 最后一个字符是换行符
				}
				toHtml = sbHtml.toString();
			}
		}
		return toHtml;
	}

	/**
	 * Expects "r,g,b,a" with alpha last, while Color.argb takes alpha first, so "255,0,0,128"
	 * becomes half-transparent red. A null string, too few parts, spaces or non-numbers raise an
	 * exception that is logged, and the result is 0, which is fully transparent.
	 */
	public static int getColorFromRGB(String colorStr) {
		int color = 0;
		try {
			String[] colorArr = colorStr.split(",");
			int r = Integer.parseInt(colorArr[0]);
			int g = Integer.parseInt(colorArr[1]);
			int b = Integer.parseInt(colorArr[2]);
			int a = Integer.parseInt(colorArr[3]);
			color = Color.argb(a, r, g, b);
		} catch (Exception e) {
			Log.e(e);
		}
		return color;
	}

	/**
	 *
	 * @param pressStr
	 *            按下的颜色
	 * @param unpressStr
	 *            弹起的颜色
	 * @return
	 */
	public static ColorStateList getColorStateList(String pressStr,
			String unpressStr) {
		ColorStateList csl = null;
		try {
			int pressColor = getColorFromRGB(pressStr);
			int unpressColor = getColorFromRGB(unpressStr);
			// The colors line up with the states below: selected, pressed and focused share the
			// press color, and the empty state gets the other one.
			int colors[] = { pressColor, pressColor, pressColor, unpressColor };
			// 状态
			int states[][] = { { android.R.attr.state_selected },
					{ android.R.attr.state_pressed },
					{ android.R.attr.state_focused }, { /* default */} };
			// ColorStateList takes the first state set that matches. The empty set must stay last,
			// or it would win over every other state.
			csl = new ColorStateList(states, colors);
		} catch (Exception e) {
			Log.e(e);
		}
		return csl;
	}

	/**
	 * Bad color strings do not throw here; they become transparent through getColorFromRGB.
	 */
	public static StateListDrawable getStateSelector(String pressStr,
			String unpressStr, int pixels) {
		return getStateSelector(getColorFromRGB(pressStr),
				getColorFromRGB(unpressStr), pixels);
	}

	/**
	 * One press drawable is shared by three states, and both shapes use the same corner radius in
	 * pixels.
	 */
	public static StateListDrawable getStateSelector(int pressColor,
			int unpressColor, int pixels) {
		StateListDrawable stalistDrawable = new StateListDrawable();
		try {
			GradientDrawable mGradientDrawablePress = new GradientDrawable();
			mGradientDrawablePress.setColor(pressColor);
			mGradientDrawablePress.setCornerRadius(pixels);

			GradientDrawable mGradientDrawableUnpress = new GradientDrawable();
			mGradientDrawableUnpress.setColor(unpressColor);
			mGradientDrawableUnpress.setCornerRadius(pixels);

			stalistDrawable.addState(new int[] { android.R.attr.state_selected },
					mGradientDrawablePress);
			stalistDrawable.addState(new int[] { android.R.attr.state_pressed },
					mGradientDrawablePress);
			stalistDrawable.addState(new int[] { android.R.attr.state_focused },
					mGradientDrawablePress);

			// StateListDrawable also picks the first matching entry, so the empty default state is
			// added last.
			stalistDrawable.addState(new int[] {}, mGradientDrawableUnpress);
		} catch (Exception e) {
			Log.e(e);
		}
		return stalistDrawable;
	}

	/**
	 * 评分保留一位小数
	 *
	 * @param star
	 * @return
	 */
	public static String getStarStr(String star) {
		// Any parse failure, including null input, leaves the result at "0.0".
		String str = "0.0";
		try {
			float a = Float.parseFloat(star);
			// Rounds to one decimal: "3.46" gives 34.6, rounded to 35, then 3.5, so the string is
			// "3.5". "4" becomes "4.0".
			float b = Math.round(a * 10) / (float) 10;
			str = b + "";
		} catch (Exception e) {
			Log.e(e);
		}
		return str;
	}

	/**
	 * 评分转换为半星刻度
	 *
	 * @param star
	 * @return
	 */
	public static float getStarNum(String star) {
		// Invalid or null input returns 0.
		float num = 0.0f;
		try {
			int a = (int) (Float.parseFloat(star) * 10);
			// Keeps tenths by truncation, then turns any non-zero tenth into .5. "3.2" gives a=32
			// and "3.5", "3.9" also gives "3.5", and "3.0" gives "3.0".
			String str = a / 10 + "." + (a % 10 > 0 ? "5" : "0");
			num = Float.parseFloat(str);
		} catch (Exception e) {
			Log.e(e);
		}
		return num;
	}

	/**
	 * View.setBackground needs API level 16, and this annotation turns off the lint check for that
	 * call.
	 */
	@SuppressLint("NewApi")
	public static void setBackGround(final View view, final String prefix,
			final String url, final int defResId,
			final DrawablePullover mDrawablePullover,
			final StyleDrawableObserver mStyleDrawableObserver,
			final OnPullImageListener listener) {
		if (!TextUtils.isEmpty(url)) {
			// The cache key is "prefix_url", or the bare url when prefix is empty. The lookup
			// below and the put in the callback use the same key, so one successful load serves
			// later calls.
			final String key = new StringBuilder().append(
					TextUtils.isEmpty(prefix) ? "" : prefix + "_").append(url)
					.toString();
			boolean mSetBackGroundSuccess = false;
			if (mStyleDrawableObserver != null) {
				BitmapDrawable mBitmapDrawable = mStyleDrawableObserver
						.get(key);
				if (!BitmapHelper.isBitmapInvalid(mBitmapDrawable)) {
					mSetBackGroundSuccess = true;
					// When a listener is given it gets the drawable and the view is left alone;
					// the view is used only when there is no listener.
					if(listener != null){
						listener.onPullImageSuccess(mBitmapDrawable);
					}else if (view != null) {
						view.setBackground(mBitmapDrawable);
					}
				}
			}
			// On a cache miss the image is requested with defResId. Nothing happens for an empty
			// url or when neither the cache nor the pullover is available.
			if (!mSetBackGroundSuccess && mDrawablePullover != null) {
				mDrawablePullover.pullDrawable(prefix, url, defResId,
						new DrawablePullover.OnPullDrawableListener() {
							@Override
							public void onPulled(int position,
									Drawable drawable, String imgUrl) {
								// Only a valid BitmapDrawable is applied and cached. The position
								// and imgUrl given to the callback are not used.
								if (!BitmapHelper.isBitmapInvalid(drawable)) {
									if (drawable instanceof BitmapDrawable) {
										if(listener != null){
											listener.onPullImageSuccess(drawable);
										}else if (view != null) {
											view.setBackground(drawable);
										}
										if (mStyleDrawableObserver != null && !TextUtils.isEmpty(key)) {
											mStyleDrawableObserver.put(key,	(BitmapDrawable) drawable);
										}
									}
								}
							}
						});
			}
		}
	}

	/**
	 * Works the same way as setBackGround, with the same key, cache and listener rules, but sets
	 * the ImageView's drawable.
	 */
	public static void setImage(final ImageView view, final String prefix,
			final String url, final int defResId,
			final DrawablePullover mDrawablePullover,
			final StyleDrawableObserver mStyleDrawableObserver,
			final OnPullImageListener listener) {
		if (!TextUtils.isEmpty(url)) {
			final String key = new StringBuilder().append(
					TextUtils.isEmpty(prefix) ? "" : prefix + "_").append(url)
					.toString();
			boolean mSetImageSuccess = false;
			if (mStyleDrawableObserver != null) {
				BitmapDrawable mBitmapDrawable = mStyleDrawableObserver
						.get(key);
				if (!BitmapHelper.isBitmapInvalid(mBitmapDrawable)) {
					mSetImageSuccess = true;
					if(listener != null){
						listener.onPullImageSuccess(mBitmapDrawable);
					}else if (view != null) {
						view.setImageDrawable(mBitmapDrawable);
					}
				}
			}
			if (!mSetImageSuccess && mDrawablePullover != null) {
				mDrawablePullover.pullDrawable(prefix, url, defResId,
						new DrawablePullover.OnPullDrawableListener() {
							@Override
							public void onPulled(int position,
									Drawable drawable, String imgUrl) {
								if (!BitmapHelper.isBitmapInvalid(drawable)) {
									if (drawable instanceof BitmapDrawable) {
										if(listener != null){
											listener.onPullImageSuccess(drawable);
										}else if (view != null) {
											view.setImageDrawable(drawable);
										}
										if (mStyleDrawableObserver != null && !TextUtils.isEmpty(key)) {
											mStyleDrawableObserver.put(key,	(BitmapDrawable) drawable);
										}
									}
								}
							}
						});
			}
		}
	}

	/**
	 * Works in two phases: it first puts the pending comment into the StyleFormData, then lets the
	 * first visible form view that accepts it refresh. commentEntity.RDID must be non-null because
	 * equals is called on it.
	 */
	public static void addCommentSending(StyleForm6.CommentEntity commentEntity,
			StyleLayout styleLayout) {
		if (commentEntity == null || styleLayout == null) {
			return;
		}
		StyleFormData data = styleLayout.getStyleFormData();
		if (data != null && data.Form != null && data.Form.Items != null
				&& !data.Form.Items.isEmpty()) {
			// The labelled loop lets a match found in a nested row list end the scan of all form
			// items.
			outter: for (StyleForm entity : data.Form.Items) {
				if (entity == null) {
					continue;
				}
				if (entity instanceof StyleForm1) {
					StyleForm1 styleForm1 = (StyleForm1) entity;
					if (styleForm1 != null && styleForm1.Rows != null
							&& !styleForm1.Rows.isEmpty()) {
						StyleForm1.DynamicEntity mDynamicEntity = null;
						int size = styleForm1.Rows.size();
						for (int i = 0; i < size; i++) {
							mDynamicEntity = (StyleForm1.DynamicEntity) styleForm1.Rows.get(i);
							if (mDynamicEntity.IsDetail) {
								continue;
							}
							// The comment goes to the head of the first non-detail dynamic entry
							// whose RDID matches. If that entry has no Commentlist nothing is
							// added, but the scan still stops.
							if (commentEntity.RDID.equals(mDynamicEntity.RDID)) {
								if (mDynamicEntity.Commentlist != null) {
									if (mDynamicEntity.Commentlist.Rows == null) {
										mDynamicEntity.Commentlist.Rows = new ArrayList<StyleForm.ItemEntity>();
									}
									mDynamicEntity.Commentlist.Rows.add(0,
											commentEntity);
								}
								break outter;
							}
						}
					}
				} else if (entity instanceof StyleForm6) {
					// Any StyleForm6 reached first takes the comment and ends the scan, without
					// comparing RDID. A StyleForm1 with no matching entry lets the scan go on to
					// later items.
					StyleForm6 styleForm6 = (StyleForm6) entity;
					if (styleForm6 != null) {
						if (styleForm6.Rows == null) {
							styleForm6.Rows = new ArrayList<StyleForm.ItemEntity>();
						}
						styleForm6.Rows.add(0, commentEntity);
					}
					break outter;
				}
			}
		}
		if (styleLayout != null) {
			// Only the list's current child views are checked. Rows that are not on screen are
			// reached only through the data change above.
			StyleListView styleListView = styleLayout.getStyleListView();
			if (styleListView != null) {
				View view = null;
				int count = styleListView.getChildCount();
				for (int i = 0; i < count; i++) {
					view = styleListView.getChildAt(i);
					if (view == null) {
						continue;
					}
					if (view instanceof StyleView) {
						FormView mFormView = ((StyleView) view).getFormView();
						if (mFormView != null) {
							if (mFormView instanceof StyleRidingDynamicFormView) {
								if (((StyleRidingDynamicFormView) mFormView)
										.addSendingCommentItem(commentEntity)) {
									break;
								}
							} else if (mFormView instanceof StyleCommentFormView) {
								if (((StyleCommentFormView) mFormView)
										.checkRDID(commentEntity.RDID)) {
									// A comment form view asks the whole layout to refresh, while
									// a riding form view updates itself through
									// addSendingCommentItem.
									styleLayout.notifyDataSetChanged(true);
									break;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The tag is matched against each comment's UUID, the id set on the pending comment. The first
	 * match is marked STATE_FAIL, and the visible views are then told.
	 */
	public static void addCommentFail(String tag, StyleLayout styleLayout,
			String RDID) {
		if (TextUtils.isEmpty(tag) || styleLayout == null) {
			return;
		}
		StyleFormData data = styleLayout.getStyleFormData();
		if (data != null && data.Form != null && data.Form.Items != null
				&& !data.Form.Items.isEmpty()) {
			// Unlike addCommentSending, a StyleForm6 with no matching UUID does not end the scan;
			// the search goes on through later items.
			outter: for (StyleForm entity : data.Form.Items) {
				if (entity == null) {
					continue;
				}
				if (entity instanceof StyleForm1) {
					StyleForm1 styleForm1 = (StyleForm1) entity;
					if (styleForm1 != null && styleForm1.Rows != null
							&& !styleForm1.Rows.isEmpty()) {
						StyleForm1.DynamicEntity mDynamicEntity = null;
						int size = styleForm1.Rows.size();
						for (int i = 0; i < size; i++) {
							mDynamicEntity = (StyleForm1.DynamicEntity) styleForm1.Rows.get(i);
							if (mDynamicEntity == null
									|| mDynamicEntity.IsDetail) {
								continue;
							}
							StyleForm6 styleFormData = mDynamicEntity.Commentlist;
							if (styleFormData == null || styleFormData.Rows == null) {
								continue;
							}
							StyleForm6.CommentEntity tempEntity = null;
							for (int j = 0; j < styleFormData.Rows.size(); j++) {
								tempEntity = (StyleForm6.CommentEntity) styleFormData.Rows.get(j);
								if (tag.equals(tempEntity.UUID)) {
									tempEntity.State = StyleCommentInputHelper.STATE_FAIL;
									break outter;
								}
							}
						}
					}
				} else if (entity instanceof StyleForm6) {
					StyleForm6 styleFormData = (StyleForm6) entity;
					if (styleFormData.Rows == null) {
						continue;
					}
					StyleForm6.CommentEntity tempEntity = null;
					for (int j = 0; j < styleFormData.Rows.size(); j++) {
						tempEntity = (StyleForm6.CommentEntity) styleFormData.Rows.get(j);
						if (tag.equals(tempEntity.UUID)) {
							tempEntity.State = StyleCommentInputHelper.STATE_FAIL;
							break outter;
						}
					}
				}
			}
		}
		StyleListView styleListView = styleLayout.getStyleListView();
		if (styleListView != null) {
			View view = null;
			int count = styleListView.getChildCount();
			for (int i = 0; i < count; i++) {
				view = styleListView.getChildAt(i);
				if (view == null) {
					continue;
				}
				if (view instanceof StyleView) {
					FormView mFormView = ((StyleView) view).getFormView();
					if (mFormView != null) {
						if (mFormView instanceof StyleRidingDynamicFormView) {
							// The riding view looks up its entry by RDID, while the comment view
							// looks up the comment by tag.
							if (((StyleRidingDynamicFormView) mFormView)
									.addFailCommentItem(RDID)) {
								break;
							}
						} else if (mFormView instanceof StyleCommentFormView) {
							if (((StyleCommentFormView) mFormView)
									.addFailCommentItem(tag)) {
								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns whether the given form view handled the change. Only the StyleCommentFormView path
	 * refreshes the layout; any other view type returns false.
	 */
	public static boolean updateCommentView(String tag, StyleForm6 newData,
			FormView mFormView, boolean isDelete, StyleLayout mStyleLayout) {
		boolean success = false;
		if (newData == null || mFormView == null || mStyleLayout == null) {
			return success;
		}
		if (mFormView instanceof StyleRidingDynamicFormView) {
			success = ((StyleRidingDynamicFormView) mFormView)
					.updateCommentItem(newData.RDID);
		} else if (mFormView instanceof StyleCommentFormView) {
			// When deleting, the comment view must report the deleted item for RDID and tag;
			// otherwise an RDID match is enough.
			boolean mUpdateCommentListSucess = false;
			if (isDelete) {
				if (((StyleCommentFormView) mFormView).hasDeleteItem(
						newData.RDID, tag)) {
					success = true;
					mUpdateCommentListSucess = true;
				}
			} else {
				if (((StyleCommentFormView) mFormView)
						.checkRDID(newData.RDID)) {
					success = true;
					mUpdateCommentListSucess = true;
				}
			}
			if (mUpdateCommentListSucess) {
				mStyleLayout.notifyDataSetChanged(true);
			}
		}
		return success;
	}

	/**
	 * Sends the server's reply to the right comment list: the first non-detail dynamic entry of a
	 * StyleForm1 whose RDID equals newData.RDID, or the StyleForm6 itself. Other form types are
	 * ignored.
	 */
	public static void addCommentSuccessDate(String tag, StyleForm6 newData,
			StyleForm entity) {
		if (newData == null || entity == null) {
			return;
		}
		if (entity instanceof StyleForm1) {
			StyleForm1 styleForm1 = (StyleForm1) entity;
			if (styleForm1 != null && styleForm1.Rows != null
					&& !styleForm1.Rows.isEmpty()) {
				StyleForm1.DynamicEntity mDynamicEntity = null;
				int size = styleForm1.Rows.size();
				for (int i = 0; i < size; i++) {
					mDynamicEntity = (StyleForm1.DynamicEntity) styleForm1.Rows.get(i);
					if (mDynamicEntity == null || mDynamicEntity.IsDetail) {
						continue;
					}
					if (newData.RDID.equals(mDynamicEntity.RDID)) {
						addSuccessData(tag, mDynamicEntity.Commentlist, newData);
						break;
					}
				}
			}
		} else if (entity instanceof StyleForm6) {
			StyleForm6 styleForm6 = (StyleForm6) entity;
			if (styleForm6 != null) {
				addSuccessData(tag, styleForm6, newData);
			}
		}
	}

	/**
	 * Takes RecordCount from the server reply, puts the returned rows at the head marked
	 * STATE_SUCCESS, and then removes the first row whose UUID equals tag.
	 */
	private static void addSuccessData(String tag, StyleForm6 styleFormData,
			StyleForm6 newData) {
		if (styleFormData == null || newData == null) {
			return;
		}
		styleFormData.RecordCount = newData.RecordCount;
		if (styleFormData.Rows == null) {
			styleFormData.Rows = new ArrayList<StyleForm.ItemEntity>();
		}
		if (newData.Rows != null && !newData.Rows.isEmpty()) {
			StyleForm6.CommentEntity entity = null;
			int size = newData.Rows.size();
			// 倒序插入到头部，保持原有顺序
			for (int i = size; i > 0; i--) {
				// For new rows [c1, c2] on [p, old], i=2 inserts c2, giving [c2, p, old], and i=1
				// inserts c1, giving [c1, c2, p, old].
				entity = (StyleForm6.CommentEntity) newData.Rows.get(i - 1);
				if (entity == null) {
					continue;
				}
				entity.State = StyleCommentInputHelper.STATE_SUCCESS;
				styleFormData.Rows.add(0, entity);
			}
		}
		// An empty tag skips the removal, so any pending row stays in the list.
		if (!TextUtils.isEmpty(tag)) {
			StyleForm6.CommentEntity tempEntity = null;
			for (int i = 0; i < styleFormData.Rows.size(); i++) {
				tempEntity = (StyleForm6.CommentEntity) styleFormData.Rows.get(i);
				if (tag.equals(tempEntity.UUID)) {
					styleFormData.Rows.remove(tempEntity);
					break;
				}
			}
		}
	}

	/**
	 * Routes the same way as addCommentSuccessDate, matching the dynamic entry by newData.RDID,
	 * but it does not skip detail entries.
	 */
	public static void deleteComment(String cid, StyleForm6 newData,
			StyleForm entity) {
		if (newData == null || entity == null) {
			return;
		}
		if (entity instanceof StyleForm1) {
			StyleForm1 styleForm1 = (StyleForm1) entity;
			if (styleForm1 != null && styleForm1.Rows != null
					&& !styleForm1.Rows.isEmpty()) {
				StyleForm1.DynamicEntity mDynamicEntity = null;
				int size = styleForm1.Rows.size();
				for (int i = 0; i < size; i++) {
					mDynamicEntity = (StyleForm1.DynamicEntity) styleForm1.Rows.get(i);
					if (newData.RDID.equals(mDynamicEntity.RDID)) {
						deleteCommentData(cid, mDynamicEntity.Commentlist,
								newData);
						break;
					}
				}
			}
		} else if (entity instanceof StyleForm6) {
			StyleForm6 styleForm6 = (StyleForm6) entity;
			if (styleForm6 != null) {
				deleteCommentData(cid, styleForm6, newData);
			}
		}
	}

	private static void deleteCommentData(String cid,
			StyleForm6 styleFormData, StyleForm6 newData) {
		if (styleFormData == null || newData == null) {
			return;
		}
		// RecordCount is taken from the server reply even when cid is empty or no row matches.
		// Only the first row whose CID equals cid is removed.
		styleFormData.RecordCount = newData.RecordCount;
		if (styleFormData.Rows == null) {
			styleFormData.Rows = new ArrayList<StyleForm.ItemEntity>();
		}
		if (!TextUtils.isEmpty(cid)) {
			StyleForm6.CommentEntity tempEntity = null;
			for (int i = 0; i < styleFormData.Rows.size(); i++) {
				tempEntity = (StyleForm6.CommentEntity) styleFormData.Rows.get(i);
				if (cid.equals(tempEntity.CID)) {
					styleFormData.Rows.remove(tempEntity);
					break;
				}
			}
		}
	}

	/**
	 * Edits data in place and returns the same object. Only the item at
	 * ReleaseCommunityHelper.guanzhuIndex whose Name equals guanzhuName is handled, and the loop
	 * ends once that item is found.
	 */
	public static StyleFormData mergeCommunityTempData(Context ctx,
			StyleFormData data) {
		if (ctx == null || data == null || data.Form == null
				|| data.Form.Items == null || data.Form.Items.isEmpty()) {
			return data;
		}
		StyleForm entity = null;
		for (int i = 0, size = data.Form.Items.size(); i < size; i++) {
			entity = data.Form.Items.get(i);
			if (entity == null) {
				continue;
			}
			if (i == ReleaseCommunityHelper.guanzhuIndex
					&& ReleaseCommunityHelper.guanzhuName.equals(entity.Name)) {
				// Loads the locally stored dynamic entries; if there are none, data is returned
				// untouched.
				ArrayList<StyleForm1.DynamicEntity> list = ReleaseCommunityHelper
						.getDynamicEntityList(ctx, true);
				if (list == null || list.isEmpty()) {
					break;
				}
				// When the item is already a RIDING_DYNAMIC StyleForm1, the entries are merged
				// into it and the method returns at once.
				if (entity.getFormStyle() == NdDataConst.FormStyle.RIDING_DYNAMIC) {
					if (entity instanceof StyleForm1) {
						ReleaseCommunityHelper.mergeCommunityTempData(ctx,
								(StyleForm1) entity, list);
						return data;
					}
				}
				// 没有就自己创建form
				StyleForm1 mStyleForm1 = new StyleForm1();
				// The new form copies GroupIndex and Name so that parseStyleFromData groups it as
				// before and later calls still match it by Name.
				mStyleForm1.GroupIndex = entity.GroupIndex;
				mStyleForm1.Name = entity.Name;
				ReleaseCommunityHelper.mergeCommunityTempData(ctx, mStyleForm1,
						list);
				// Removing before adding at the same index keeps the list size and the positions
				// of all other items.
				data.Form.Items.remove(i);
				data.Form.Items.add(i, mStyleForm1);
				break;
			}
		}
		return data;
	}

	/**
	 * Takes the first row of newData as the published entry, which needs a non-empty UUID. A
	 * temporary row with that UUID is overwritten in place and its local release record deleted;
	 * otherwise a copy is put at the head. Entities other than StyleForm1 are ignored.
	 */
	public static void updateCommunityData(Activity mActivity,
			StyleForm1 newData, StyleForm entity) {
		if (newData == null || entity == null) {
			return;
		}
		StyleForm1.DynamicEntity newDynamicEntity = null;
		if (newData != null && newData.Rows != null && !newData.Rows.isEmpty()) {
			newDynamicEntity = (StyleForm1.DynamicEntity) newData.Rows.get(0);
		}
		if (newDynamicEntity == null
				|| TextUtils.isEmpty(newDynamicEntity.UUID)) {
			return;
		}
		if (entity instanceof StyleForm1) {
			StyleForm1 styleForm1 = (StyleForm1) entity;
			if (styleForm1 != null) {
				if (styleForm1.Rows == null) {
					styleForm1.Rows = new ArrayList<StyleForm.ItemEntity>();
				}
				StyleForm1.DynamicEntity mDynamicEntity = null;
				int size = styleForm1.Rows.size();
				boolean hasCopy = false;
				for (int i = 0; i < size; i++) {
					mDynamicEntity = (StyleForm1.DynamicEntity) styleForm1.Rows.get(i);
					// Only rows marked isTemp can be replaced, so a row already confirmed with the
					// same UUID is never overwritten here.
					if (mDynamicEntity.isTemp
							&& newDynamicEntity.UUID.equals(mDynamicEntity.UUID)) {
						copyDynamicEntity(mDynamicEntity, newDynamicEntity);
						ReleaseCommunityHelper.deleteReleaseDataById(mActivity,
								mDynamicEntity.UUID, false);
						hasCopy = true;
						break;
					}
				}
				if (!hasCopy) {
					StyleForm1.DynamicEntity item = new StyleForm1.DynamicEntity();
					copyDynamicEntity(item, newDynamicEntity);
					styleForm1.Rows.add(0, item);
				}
			}
		}
	}

	/**
	 * Copies fields by assignment, so lists such as PraiseList and Commentlist are shared with
	 * srcItem, not cloned. bindTempPic must run before ImgUrls is overwritten, because it receives
	 * the destination's old image URLs together with the UUID already copied.
	 */
	private static void copyDynamicEntity(StyleForm1.DynamicEntity desItem,
			StyleForm1.DynamicEntity srcItem) {
		if (desItem == null || srcItem == null) {
			return;
		}
		desItem.RDID = srcItem.RDID;
		desItem.IsDetail = srcItem.IsDetail;
		desItem.UID = srcItem.UID;
		desItem.NickName = srcItem.NickName;
		desItem.USex = srcItem.USex;
		desItem.LevelID = srcItem.LevelID;
		desItem.UImg = srcItem.UImg;
		desItem.City = srcItem.City;
		desItem.Title = srcItem.Title;
		desItem.UUID = srcItem.UUID;
		desItem.DateTime = srcItem.DateTime;
		desItem.PraiseList = srcItem.PraiseList;
		desItem.PraiseNum = srcItem.PraiseNum;
		desItem.PraiseHref = srcItem.PraiseHref;
		desItem.HasPraise = srcItem.HasPraise;
		desItem.Commentlist = srcItem.Commentlist;
		desItem.RecordInfo = srcItem.RecordInfo;
		desItem.DetailHref = srcItem.DetailHref;
		desItem.OnDeleteClick = srcItem.OnDeleteClick;
		desItem.OnPraiseClick = srcItem.OnPraiseClick;
		// Forced false so that a row which has been replaced is no longer a candidate for a later
		// updateCommunityData call.
		desItem.isTemp = false;
		desItem.WebTitle = srcItem.WebTitle;
		desItem.WebUrl = srcItem.WebUrl;
		desItem.WebType = srcItem.WebType;
		// 绑定tempId
		ReleaseCommunityHelper.bindTempPic(desItem.UUID, desItem.ImgUrls);
		// 重置ImgUrls
		desItem.ImgUrls = srcItem.ImgUrls;
	}

	/**
	 * Used by doStrikehtml to mark struck text. updateDrawState turns strike-through drawing off,
	 * so the range keeps the span but no line is drawn.
	 */
	static class MyStrikethroughSpan extends StrikethroughSpan {

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setStrikeThruText(false);
		}
	}

	
	/**
	 * When passed to setImage or setBackGround, it receives the loaded drawable in place of the
	 * view, for cache hits and for pulled images alike.
	 */
	public interface OnPullImageListener{
		public void onPullImageSuccess(Drawable drawable);
	}
}
