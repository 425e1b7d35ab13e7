/*
 * Static helpers that format text for TextViews and adjust seek bars and other views. The HTML
 * methods parse text with Html.fromHtml, clear the parsed spans, and lay their own link, color,
 * underline and image spans over the same character ranges. The font-aware variants first split
 * the input on font tags, so each font fragment passes through Html.fromHtml on its own. Images
 * load in an AsyncTask, which checks the StyleDrawableObserver cache before DrawablePullover and
 * puts loaded bitmaps back into that cache. The seek bar and view helpers reach hidden framework
 * members through reflection and swallow or log failures, so a missing member leaves the widget
 * unchanged; the only shared state is the lazily resolved draw flag in sFlagDraw.
 */
package com.obterix.move.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSeekBar;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obterix.move.ApplicationInit;
import com.obterix.move.R;
import com.obterix.move.drawable.BitmapHelper;
import com.obterix.move.drawable.StyleDrawableObserver;
import com.obterix.move.pullover.DrawablePullover;
import com.obterix.move.util.Log;
import com.obterix.move.util.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds no instance state: every member is static, and many public methods return quietly when
 * given a null view or empty text.
 */
public class ViewHelper {
    /**
     * 纠正seekbar的位置
     * 
     * @param seekBar
     *            要纠正的seekbar
     * @param listener
     */
    public static void reviseSeekBarThumbPressed(final SeekBar seekBar, SeekBar.OnSeekBarChangeListener listener) {
        if (seekBar != null) {
            seekBar.setOnTouchListener(new View.OnTouchListener() {
                // 不滑动区域
                private int mTouchExcursion = BitmapHelper.getBitmapShape(R.drawable.thumb).width >> 1; // 不滑动的区域设置为thumb的一半
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int touchX = (int) event.getX(); // 触摸点x
                    // exArea is where the right band starts: on a 300 px bar with a 20 px band it
                    // is 280, so a touch at x below 20 or above 280 triggers a refresh.
                    int exArea = seekBar.getWidth() - mTouchExcursion;
                    if (touchX < mTouchExcursion || touchX > exArea) {
                        // A touch in either band re-runs the hidden progress refresh, so the
                        // drawables are redrawn for the current progress.
                        forceRefreshProgress(seekBar); // 如果在指定区域强行刷新
                    }
                    // Returning false lets the SeekBar's own touch handling run after this
                    // listener, so dragging still works.
                    return false; // 不拦截
                }
            });
        }
    }

    public static void urlSpan(final Context context, final TextView textView, final String text,
            final SimpleUrlSpan.OnUrlClickListener listener, final int colorResId, final boolean needUnderline) {
        if (context != null && textView != null && !TextUtils.isEmpty(text)) {
            final SpannableStringBuilder builder = new SpannableStringBuilder();
            // Splitting "a<font color='red'>b</font>c" on the closing tag gives "a<font
            // color='red'>b" and "c"; splitting the first piece on "<font" then gives "a" and "
            // color='red'>b".
            final String[] fontEnds = text.split("</font>");
            if (fontEnds != null && fontEnds.length > 0) {
                for (int i = 0; i < fontEnds.length; i++) {
                    final String fontEnd = fontEnds[i];
                    final String[] fontStarts = fontEnd.split("<font");
                    // More than one piece means the segment holds an opening font tag. The text
                    // before the tag gets link spans, and the tag with its content is parsed alone
                    // so Html.fromHtml keeps its color.
                    if (fontStarts != null && fontStarts.length > 1) {
                        SpannableStringBuilder tempSpan = urlSpan(context, fontStarts[0], listener, colorResId,
                                needUnderline);
                        if (tempSpan != null) {
                            builder.append(tempSpan);
                        }
                        // The closing tag removed by the split is added back so the fragment
                        // parses as a complete font element.
                        builder.append(Html.fromHtml("<font" + fontStarts[1] + "</font>"));
                    } else {
                        SpannableStringBuilder tempSpan = urlSpan(context, fontEnd, listener, colorResId,
                                needUnderline);
                        if (tempSpan != null) {
                            builder.append(tempSpan);
                        }
                    }
                }
            } else {
                SpannableStringBuilder tempSpan = urlSpan(context, text, listener, colorResId, needUnderline);
                if (tempSpan != null) {
                    builder.append(tempSpan);
                }
            }
            // LinkMovementMethod routes taps to the clickable SimpleUrlSpan ranges; without it the
            // links are drawn but do not respond.
            textView.setText(builder);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * 处理带url的html文本
     * 
     * @param context
     * @param text
     * @param listener
     * @param colorResId
     * @param needUnderline
     */
    private static SpannableStringBuilder urlSpan(Context context, String text,
            final SimpleUrlSpan.OnUrlClickListener listener, final int colorResId, final boolean needUnderline) {
        // Stays null for a null context or empty text, and callers check for null before
        // appending.
        SpannableStringBuilder builder = null;
        if (context != null && !TextUtils.isEmpty(text)) {
            Spanned spanned = Html.fromHtml(text);
            builder = new SpannableStringBuilder(spanned);
            // Drops every span that Html.fromHtml produced and keeps its plain text, so the spans
            // added below are the only styling; the original spans are still read from spanned.
            builder.clearSpans();
            URLSpan[] url = spanned.getSpans(0, spanned.length(), URLSpan.class);
            for (URLSpan span : url) {
                int startSpan = spanned.getSpanStart(span);
                int endSpan = spanned.getSpanEnd(span);
                // Each link range gets a SimpleUrlSpan built from the anchor's URL and given that
                // range's own start and end.
                SimpleUrlSpan urlSpan = new SimpleUrlSpan(context, span.getURL(), needUnderline);
                urlSpan.setPosition(startSpan, endSpan);
                urlSpan.setOnUrlClickListener(listener);
                builder.setSpan(urlSpan, startSpan, endSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // A positive resource id picks the caller's color; zero or a negative id falls
                // back to the webview_link color.
                if (colorResId > 0) {
                    builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorResId)), startSpan,
                            endSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    builder.setSpan(
                            new ForegroundColorSpan(context.getResources().getColor(R.color.webview_link)),
                            startSpan, endSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (needUnderline) {
                    builder.setSpan(new UnderlineSpan(), startSpan, endSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

            }
        }
        return builder;
    }

    /**
     * 为html文本加入行间距
     * 
     * @param html
     * @param lineHeight
     */
    public static String setHtmlLineHeight(String html, int lineHeight) {
        // Stays null for null or empty input, unlike appendHtmlBackgroup, which returns an empty
        // string.
        String newHtml = null;
        if (!TextUtils.isEmpty(html)) {
            // Markup that already sets line-height anywhere is returned as it is, so passing this
            // method's own output back in returns it unchanged.
            boolean hasLineSpace = html.contains("line-height");
            if (!hasLineSpace) {
                StringBuilder sb = new StringBuilder();
                // Text that starts with the update-time prefix gets half the line height plus a
                // fixed size and color; for example, lineHeight 40 yields line-height:20px.
                if (isBookUpdateTime(html)) {
                    sb.append(String
                            .format("<span style='line-height:%dpx; vertical-align:middle; font-size:13px; color:#676767' display:inline-block>",
                                    lineHeight >> 1));
                } else {
                    sb.append(String.format("<span style='line-height:%dpx; vertical-align:middle;' display:inline-block>",
                            lineHeight));
                }
                sb.append(html);
                sb.append("</span>");
                newHtml = sb.toString();
            } else {
                newHtml = html;
            }
        }
        return newHtml;
    }

    /**
     * 如果以 更新时间 开头 返回true
     * 
     * @param html
     * @return
     */
    public static boolean isBookUpdateTime(String html) {
        // Null or empty input returns false instead of throwing.
        return !TextUtils.isEmpty(html) ? html.startsWith("更新时间") : false;
    }

    public static String appendHtmlBackgroup(String html, String color) {
        StringBuilder sbHtml = new StringBuilder();
        if (!TextUtils.isEmpty(html)) {
            // The color is inserted verbatim into the style attribute, so it must already be a CSS
            // color value; empty html yields an empty string.
            sbHtml.append("<div style='background:" + color + "'>").append(html).append("</div>");
        }
        return sbHtml.toString();
    }

    public static SpannableString integerSpan(Context context, CharSequence source) {
        // Takes the default color from the app-wide base context rather than from the passed
        // context, which the overload only checks for null.
        return integerSpan(context, source, ApplicationInit.baseContext.getResources().getColor(R.color.common_color));
    }

    public static SpannableString integerSpan(Context context, CharSequence source, int textColor) {
        SpannableString ss = null;
        if (context != null && !TextUtils.isEmpty(source)) {
            // Matches each run of digits with an optional leading minus; for "Lv-3 to 12" the
            // spans cover "-3" and "12".
            String regex = "-?\\d+";
            ss = new SpannableString(source);
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(source);
            while (matcher.find()) {
                ss.setSpan(new ForegroundColorSpan(textColor), matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Null when the context is null or the source is empty.
        return ss;
    }

    /**
     * 通过这个方法重新刷新ProgressBar中drawable的bounds
     * 
     * @param bar
     */
    public static void forceRefreshProgress(final ProgressBar bar) {
        if (bar != null) {
            try {
                int progress = bar.getProgress();
                // Calls the hidden refreshProgress(int, int, boolean) with the progress layer id,
                // the current progress and false, so the layer drawables are recomputed without
                // changing the value. Any exception, including a missing method, is swallowed,
                // which makes the call do nothing.
                Method mRefreshProgressMethod = ProgressBar.class.getDeclaredMethod("refreshProgress", int.class,
                        int.class, boolean.class);
                if (mRefreshProgressMethod != null) {
                    mRefreshProgressMethod.setAccessible(true);
                    mRefreshProgressMethod.invoke(bar, android.R.id.progress, progress, false);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 
     * @param bar
     *            要改变的AbsSeekBar
     * @param isUserSeekable
     *            的改变状态
     */
    public static void setUserSeekable(final AbsSeekBar bar, boolean isUserSeekable) {
        if (bar != null) {
            try {
                // Writes the private mIsUserSeekable flag directly; any reflection failure leaves
                // the bar as it was.
                Field mIsUserSeekableField = AbsSeekBar.class.getDeclaredField("mIsUserSeekable");
                if (mIsUserSeekableField != null) {
                    mIsUserSeekableField.setAccessible(true);
                    mIsUserSeekableField.setBoolean(bar, isUserSeekable);
                }
            } catch (Exception e) {
            }
        }
    }

    public static void setSeekBarResource(SeekBar seekBar, Drawable progressDrawable, int thumbId) {
        if (seekBar != null) {
            // Padding is captured before the drawables and heights are swapped and is set again at
            // the end, so the bar finishes with the padding it started with.
            Rect rect = new Rect(seekBar.getPaddingLeft(), seekBar.getPaddingTop(), seekBar.getPaddingRight(),
                    seekBar.getPaddingBottom());
            // The new progress drawable takes the old one's bounds so it draws in the same place
            // before the next layout; because this reads getProgressDrawable(), the bar must
            // already have one.
            if (!BitmapHelper.isBitmapInvalid(progressDrawable)) {
                Rect pRect = seekBar.getProgressDrawable().getBounds();
                progressDrawable.setBounds(pRect.left, pRect.top, pRect.right, pRect.bottom);
                seekBar.setProgressDrawable(progressDrawable);
            }
            // A positive thumb id loads that drawable at its intrinsic size and applies the
            // seekbar_thumb_offset dimension; zero or a negative id keeps the current thumb.
            if (thumbId > 0) {
                Drawable thumbDrawable = ApplicationInit.baseContext.getResources().getDrawable(thumbId);
                int thumbWidth = thumbDrawable.getIntrinsicWidth();
                int thumbHeight = thumbDrawable.getIntrinsicHeight();
                thumbDrawable.setBounds(0, 0, thumbWidth, thumbHeight);
                seekBar.setThumb(thumbDrawable);
                seekBar.setThumbOffset((int) ApplicationInit.baseContext.getResources().getDimension(
                        R.dimen.seekbar_thumb_offset));
            }
            // Min and max height are both set to seekbar_height, which pins the track to that
            // height.
            int seekHeight = (int) ApplicationInit.baseContext.getResources().getDimension(R.dimen.seekbar_height);
            setSeekBarMinHeight(seekBar, seekHeight);
            setSeekBarMaxHeight(seekBar, seekHeight);
            seekBar.setPadding(rect.left, rect.top, rect.right, rect.bottom);
            // After the changes, the hidden refresh recomputes drawable bounds for the current
            // progress, and then layout and a redraw are requested.
            forceRefreshProgress(seekBar);
            seekBar.requestLayout();
            seekBar.invalidate();
        }
    }

    public static void setSeekBarMinHeight(SeekBar seekBar, int minHeight) {
        // Delegates to Utils.setSeekBarField with the hidden field name mMinHeight.
        Utils.setSeekBarField(seekBar, "mMinHeight", minHeight);
    }

    public static void setSeekBarMaxHeight(SeekBar seekBar, int maxHeight) {
        // Delegates to Utils.setSeekBarField with the hidden field name mMaxHeight.
        Utils.setSeekBarField(seekBar, "mMaxHeight", maxHeight);
    }

    public static void invalidate(View view) {
        if (view != null) {
            try {
                Field pfField = View.class.getDeclaredField("mPrivateFlags");
                if (pfField != null) {
                    pfField.setAccessible(true);
                    // ORs the flag from getDrawFlag into the hidden mPrivateFlags before
                    // invalidating, so invalidate treats the view as already drawn. If no flag
                    // could be resolved, getDrawFlag returns 0 and the OR changes nothing; any
                    // failure is logged.
                    pfField.setInt(view, pfField.getInt(view) | getDrawFlag());
                    view.invalidate();
                }
            } catch (Exception e) {
                Log.e(e);
            }
        }
    }

    /**
     * 拷录FrameLayout所有的子View到另一个FrameLayoyt中去
     * 
     * @param parent
     * @param frame
     */
    public static void copyFrameLayout(FrameLayout parent, FrameLayout frame) {
        if (parent != null && frame != null) {
            // The count is read once, and index 0 is taken on every pass because removing a child
            // shifts the rest down. Children therefore move across in their original order and
            // land after any children parent already has.
            final int childCount = frame.getChildCount();
            if (childCount > 0) {
                for (int i = 0; i < childCount; i++) {
                    final View child = frame.getChildAt(0);
                    if (child != null) {
                        // The params are read before removal and passed to addView, so each child
                        // keeps its layout settings; removing first is needed because a view can
                        // have only one parent.
                        ViewGroup.LayoutParams params = child.getLayoutParams();
                        frame.removeView(child);
                        parent.addView(child, params);
                    }
                }
            }
        }
    }

    /**
     * Cached draw flag: 0 means not yet resolved, so getDrawFlag retries the reflection until a
     * non-zero value is stored.
     */
    private static int sFlagDraw = 0;

    private static int getDrawFlag() {
        if (sFlagDraw == 0) {
            try {
                // Reads the static DRAWN constant from View by reflection. A read of 0 falls back
                // to a fixed value, while an exception leaves the cache at 0, so the method
                // returns 0.
                Field drawField = View.class.getDeclaredField("DRAWN");
                if (drawField != null) {
                    drawField.setAccessible(true);
                    sFlagDraw = drawField.getInt(null);
                    if (sFlagDraw == 0) {
                        sFlagDraw = 0x00000020;
                    }
                }
            } catch (Exception e) {
            }
        }
        return sFlagDraw;
    }

    /**
     * 图文混排优化版本
     * 
     * @param textView
     * @param text
     * @param mDrawablePullover
     * @param textSizeWidth
     *            textsize的宽，如果大于0，根据宽缩放，如果为0，不需要缩放
     * @param mStyleDrawableObserver
     * @param translateY
     */
    public static void imageSpan(final TextView textView, final String text,
            final DrawablePullover mDrawablePullover, final int textSizeWidth,
            final StyleDrawableObserver mStyleDrawableObserver, final float translateY) {
        // Parsing and drawable loading run on the AsyncTask's background thread, and only
        // onPostExecute touches the TextView, so the view keeps its old text until the task
        // finishes.
        if (textView != null && !TextUtils.isEmpty(text)) {
            AsyncTask<Void, Void, CharSequence> task = new AsyncTask<Void, Void, CharSequence>() {

                @Override
                protected CharSequence doInBackground(Void... params) {
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    SpannableStringBuilder tempSpan = null;
                    // Uses the same font split as urlSpan: text outside font tags gets image
                    // spans, each font fragment is parsed whole, and a split that yields no pieces
                    // falls back to the whole text.
                    final String[] fontEnds = text.split("</font>");
                    if (fontEnds != null && fontEnds.length > 0) {
                        for (int i = 0; i < fontEnds.length; i++) {
                            final String fontEnd = fontEnds[i];
                            final String[] fontStarts = fontEnd.split("<font");
                            if (fontStarts != null && fontStarts.length > 1) {
                                tempSpan = imageSpan(fontStarts[0], mDrawablePullover, textSizeWidth,
                                        mStyleDrawableObserver, translateY);
                                if (tempSpan != null) {
                                    builder.append(tempSpan);
                                }
                                builder.append(Html.fromHtml("<font" + fontStarts[1] + "</font>"));
                            } else {
                                tempSpan = imageSpan(fontEnd, mDrawablePullover, textSizeWidth, mStyleDrawableObserver,
                                        translateY);
                                if (tempSpan != null) {
                                    builder.append(tempSpan);
                                }
                            }
                        }
                    } else {
                        tempSpan = imageSpan(text, mDrawablePullover, textSizeWidth, mStyleDrawableObserver, translateY);
                        if (tempSpan != null) {
                            builder.append(tempSpan);
                        }
                    }
                    return builder;
                }

                @Override
                protected void onPostExecute(CharSequence result) {
                    // Runs on the main thread with the built text; if every piece was empty, the
                    // builder is empty and the view is cleared.
                    textView.setText(result);
                };
            };
            task.execute();
        }
    }

    /**
     * 图文混排
     * 
     * @param text
     * @param mDrawablePullover
     * @param textSizeWidth
     * @param mStyleDrawableObserver
     * @param translateY
     */
    private static SpannableStringBuilder imageSpan(String text, DrawablePullover mDrawablePullover, int textSizeWidth,
            StyleDrawableObserver mStyleDrawableObserver, float translateY) {
        // Stays null for empty text, and the caller skips null results.
        SpannableStringBuilder builder = null;
        if (!TextUtils.isEmpty(text)) {
            final Spanned spanned = Html.fromHtml(text);
            builder = new SpannableStringBuilder(spanned);
            // clearSpans also removes the parsed ImageSpans. They are still read from spanned to
            // find each image's range and source, and each is replaced below with an ImageSpanEx.
            builder.clearSpans();
            ImageSpan[] url = spanned.getSpans(0, spanned.length(), ImageSpan.class);
            for (ImageSpan span : url) {
                int startSpan = spanned.getSpanStart(span);
                int endSpan = spanned.getSpanEnd(span);
                Drawable drawable = null;
                String source = span.getSource();
                boolean query = false;
                // The StyleDrawableObserver cache is checked first, keyed by the img source; the
                // DrawablePullover is asked only on a miss or an invalid bitmap, with zero and
                // null for its other arguments.
                if (mStyleDrawableObserver != null) {
                    BitmapDrawable mBitmapDrawable = mStyleDrawableObserver.get(source);
                    if (!BitmapHelper.isBitmapInvalid(mBitmapDrawable)) {
                        query = true;
                        drawable = mBitmapDrawable;
                    }
                }
                if (!query && mDrawablePullover != null) {
                    drawable = mDrawablePullover.getDrawable(0, null, source, 0);
                    // Only valid BitmapDrawables with a non-empty source are cached, so a later
                    // call with the same source skips the pullover.
                    if (!BitmapHelper.isBitmapInvalid(drawable) && drawable instanceof BitmapDrawable
                            && mStyleDrawableObserver != null && !TextUtils.isEmpty(source)) {
                        mStyleDrawableObserver.put(source, (BitmapDrawable) drawable);
                    }
                }
                if (drawable != null) {
                    int width = drawable.getIntrinsicWidth();
                    int height = drawable.getIntrinsicHeight();
                    // A positive textSizeWidth scales the image to that width and keeps its aspect
                    // ratio: a 60x30 image with textSizeWidth 20 gets height 30*20/60 = 10 and
                    // width 20. Zero or less keeps the intrinsic size.
                    if (textSizeWidth > 0) {
                        height = height * textSizeWidth / width;
                        width = textSizeWidth;
                    }
                    drawable.setBounds(0, 0, width, height);
                }
                // An ImageSpanEx is set even when no drawable was found, and it is passed null
                // with baseline alignment and the translateY offset.
                ImageSpanEx imageSpanEx = new ImageSpanEx(drawable, ImageSpanEx.ALIGN_BASELINE, translateY);
                builder.setSpan(imageSpanEx, startSpan, endSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    /**
     * 把光标移到最后去
     * 
     * @param editText
     */
    public static void fixCursor(EditText editText) {
        if (editText != null) {
            CharSequence text = editText.getText();
            // Only Spannable text can carry a selection; the cursor is placed after the last
            // character.
            if (text != null && !TextUtils.isEmpty(text)) {
                if (text instanceof Spannable) {
                    Spannable span = (Spannable) text;
                    Selection.setSelection(span, span.length());
                }

            }
        }
    }

    /**
     * 同时解析html文本，生成urlSpan并解析文本中的图片
     * 
     * @param textView
     * @param text
     * @param mDrawablePullover
     * @param textSizeWidth
     *            textsize的宽，如果大于0，根据宽缩放，如果为0，不需要缩放
     * @param mStyleDrawableObserver
     * @param translateY
     */
    public static void htmlSpan(Context context, final TextView textView, final String text,
            final DrawablePullover mDrawablePullover, final int textSizeWidth,
            final StyleDrawableObserver mStyleDrawableObserver, final float translateY,
            final SimpleUrlSpan.OnUrlClickListener listener, final int colorResId, final boolean needUnderline) {
        if (context != null && textView != null && !TextUtils.isEmpty(text)) {
            final Spanned spanned = Html.fromHtml(text);
            // Text is shown in two passes: links are applied and set on the view right away, and
            // then the background task adds image spans to the same builder and sets it again.
            final SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
            // clearSpans also drops the colors from font tags, because this method does not split
            // on font tags the way urlSpan does.
            builder.clearSpans();
            URLSpan[] url = spanned.getSpans(0, spanned.length(), URLSpan.class);
            for (URLSpan span : url) {
                int startSpan = spanned.getSpanStart(span);
                int endSpan = spanned.getSpanEnd(span);
                SimpleUrlSpan urlSpan = new SimpleUrlSpan(context, span.getURL(), needUnderline);
                urlSpan.setPosition(startSpan, endSpan);
                urlSpan.setOnUrlClickListener(listener);
                builder.setSpan(urlSpan, startSpan, endSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (colorResId > 0) {
                    builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorResId)), startSpan,
                            endSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    builder.setSpan(
                            new ForegroundColorSpan(context.getResources().getColor(R.color.webview_link)),
                            startSpan, endSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (needUnderline) {
                    builder.setSpan(new UnderlineSpan(), startSpan, endSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

            }
            textView.setText(builder);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            AsyncTask<Void, Void, CharSequence> task = new AsyncTask<Void, Void, CharSequence>() {

                @Override
                protected CharSequence doInBackground(Void... params) {
                    // Reads the ImageSpans from the original spanned, whose spans are still
                    // intact, because builder's spans were cleared.
                    ImageSpan[] url = spanned.getSpans(0, spanned.length(), ImageSpan.class);
                    for (ImageSpan span : url) {
                        int startSpan = spanned.getSpanStart(span);
                        int endSpan = spanned.getSpanEnd(span);
                        Drawable drawable = null;
                        String source = span.getSource();
                        boolean query = false;
                        if (mStyleDrawableObserver != null) {
                            BitmapDrawable mBitmapDrawable = mStyleDrawableObserver.get(source);
                            if (!BitmapHelper.isBitmapInvalid(mBitmapDrawable)) {
                                query = true;
                                drawable = mBitmapDrawable;
                            }
                        }
                        if (!query && mDrawablePullover != null) {
                            drawable = mDrawablePullover.getDrawable(0, null, source, 0);
                            if (!BitmapHelper.isBitmapInvalid(drawable) && drawable instanceof BitmapDrawable
                                    && mStyleDrawableObserver != null && !TextUtils.isEmpty(source)) {
                                mStyleDrawableObserver.put(source, (BitmapDrawable) drawable);
                            }
                        }
                        if (drawable != null) {
                            int width = drawable.getIntrinsicWidth();
                            int height = drawable.getIntrinsicHeight();
                            if (textSizeWidth > 0) {
                                // Scales the same way as the private imageSpan, multiplying first:
                                // textSizeWidth 20 on a 60x30 image gives 20*30/60 = 10.
                                height = textSizeWidth * height / width;
                                width = textSizeWidth;
                            }
                            drawable.setBounds(0, 0, width, height);
                        }
                        ImageSpanEx imageSpanEx = new ImageSpanEx(drawable, ImageSpanEx.ALIGN_BASELINE, translateY);
                        // Image spans are added to the builder already handed to the TextView,
                        // which is why onPostExecute sets it again to show the images.
                        builder.setSpan(imageSpanEx, startSpan, endSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    return builder;
                }

                @Override
                protected void onPostExecute(CharSequence result) {
                    // The result is the same builder object as before, and the null check only
                    // guards setText; the movement method set earlier stays in place.
                    if (result != null) {
                        textView.setText(result);
                    }
                };
            };
            task.execute();
        }
    }
}
