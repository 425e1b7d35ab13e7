/*
 * Builds the search-word form: a titled card whose word items become coloured tag buttons, placed
 * in left-to-right rows that wrap according to measured width. addContent places the card with a
 * 10dp top margin, buildWordLayout fills the rows, and buildWordTag creates each tag with its
 * click listener. The refresh button gets a RefreshClickListener only when there are items and a
 * refresh URL.
 */
package com.obterix.move.style.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterix.move.R;
import com.obterix.move.netprotocol.NdDataConst;
import com.obterix.move.style.StyleHelper;
import com.obterix.move.style.data.Message;
import com.obterix.move.style.data.SearchWord;
import com.obterix.move.util.Dimens;
import com.obterix.move.util.ScreenInfo;
import com.obterix.move.util.TextViewFactory;

public class StyleSearchWordFormView extends FormView {

	public StyleSearchWordFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StyleSearchWordFormView(Context context) {
		super(context);
	}

	@Override
	public Enum<?> getFormStyle() {
		return NdDataConst.FormStyle.SEARCH_WORD;
	}

	@Override
	public void onRelease() {
		super.onRelease();
	}

	@Override
	protected <E> void addContent(E data, Bundle args) {
		super.addContent(data, args);
		View itemView = buildView(data, args);
		FrameLayout.LayoutParams params = buildLayoutParams();
		addContentView(itemView, params);
	}

	private FrameLayout.LayoutParams buildLayoutParams() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = Dimens.dpToPx(10);
		return params;
	}

	private <E> View buildView(E data, Bundle args) {
		View itemView = null;
		if ((data != null) && (data instanceof Message)) {
			itemView = buildSearchWordView((Message) data, args);
		}
		return itemView;
	}

	private View buildSearchWordView(Message message, Bundle args) {
		View itemView = null;
		if (message != null && (message instanceof SearchWord)) {
			itemView = buildWordLayout((SearchWord) message);
		}

		return itemView;
	}

	private View buildWordLayout(SearchWord searchWord) {
		View view = View.inflate(getContext(), R.layout.style_searchword_layout,
				null);
		// The title is set only when non-empty; otherwise the layout's own text stays.
		if (!TextUtils.isEmpty(searchWord.title)) {
			TextView tv = (TextView) view.findViewById(R.id.title);
			tv.setText(searchWord.title);
		}
		if (searchWord.items != null && !searchWord.items.isEmpty()) {
			final int count = searchWord.items.size();
			LinearLayout wordlayout = (LinearLayout) view
					.findViewById(R.id.searchword_layout);
			// The available row width is the screen width minus 10dp on each side and one 10dp
			// gap. Each tag's width is its measured text plus 15dp padding on both sides, matching
			// the padding buildWordTag applies.
			int wordlayoutwidth = Dimens.dpToPx(10);
			int diswidth = Dimens.dpToPx(10);
			int pwidth = Dimens.dpToPx(15);
			int datawidth = ScreenInfo.getInstance().width
					- (wordlayoutwidth * 2) - diswidth;
			int currwidth = 0;
			LinearLayout.LayoutParams chcDisparams = new LinearLayout.LayoutParams(diswidth, diswidth);
			LinearLayout currlayout = new LinearLayout(getContext());
			currlayout.setOrientation(LinearLayout.HORIZONTAL);
			currlayout.setPadding(0, 0, 0, diswidth);
			Message.Item item = null;
			for (int i = 0; i < count; i++) {
				item = searchWord.items.get(i);
				if (item instanceof SearchWord.SearchWordItem) {
					TextView tv = buildWordTag((SearchWord.SearchWordItem) item);
					final String txt = tv.getText().toString();
					float fl = tv.getPaint().measureText(txt);
					int fontwidth = (int) Math.ceil(fl + (pwidth * 2));
					// Worked example at one pixel per dp on a 360px screen: datawidth is 330, and
					// a tag measuring 50px of text is 80px wide. Three tags with their gaps bring
					// currwidth to 270. The fourth fails both 360 < 330 and 350 < 330, so it
					// starts a new row.
					if (currwidth + fontwidth + diswidth < datawidth) {
						currlayout.addView(tv);
						currlayout.addView(new View(getContext()), chcDisparams);
					} else {
						// The tag still fits without its trailing gap, so it ends this row with no
						// spacer.
						if (currwidth + fontwidth < datawidth) {
							currlayout.addView(tv);
						} else {
							// The full row is committed and the tag opens a new row. Every row
							// carries 10dp bottom padding as vertical spacing.
							wordlayout.addView(currlayout);
							currwidth = 0;
							currlayout = new LinearLayout(getContext());
							currlayout.setOrientation(LinearLayout.HORIZONTAL);
							currlayout.setPadding(0, 0, 0, diswidth);
							currlayout.addView(tv);
							currlayout.addView(new View(getContext()),
									chcDisparams);
						}
					}

					// The gap is counted even when no spacer view was added.
					currwidth += fontwidth + diswidth;
				}
				// The last row is committed after the final item, whatever that item's type.
				if (i == count - 1) {
					wordlayout.addView(currlayout);
				}

			}
			setRefreshAction(view.findViewById(R.id.refresh), searchWord);
		}
		return view;
	}

	private void setRefreshAction(View view, SearchWord searchWord) {
		if (searchWord != null && !TextUtils.isEmpty(searchWord.refreshUrl)
				&& (view != null)) {
			view.setOnClickListener(new RefreshClickListener(this, searchWord));
		}
	}

	private TextView buildWordTag(SearchWord.SearchWordItem word) {
		int pwidth = Dimens.dpToPx(15);
		TextView tv = TextViewFactory.create(getContext());
		tv.setBackgroundResource(R.drawable.bg_searchword);
		tv.setText(word.text);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(pwidth, 0, pwidth, 0);
		tv.setSingleLine();
		// The text colour comes from the item's colour string through StyleHelper.parseColor. A
		// click listener is attached only when the word has a url.
		tv.setTextColor(StyleHelper.parseColor(word.color));
		if (!TextUtils.isEmpty(word.url)) {
            tv.setOnClickListener(new WordClickListener(this, word));
        }

		return tv;
	}

	@Override
	public <E> void onDataLoaded(E t, Bundle args) {
		super.onDataLoaded(t, args);
	}

}
