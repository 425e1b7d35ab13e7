/*
 * Builds the person-message list form. addContent turns a PersonMessage into a vertical list of
 * rows, one per person item, and hands it to the base content area. The list layout and pagination
 * info are kept in fields across calls, so an APPEND or REMOVE action works on the existing layout
 * while a NONE action starts over. When the requested load finishes with no append or remove
 * pending, onDataLoaded reports the pagination to the selected listener and marks the form
 * finished. Each row is inflated from a layout and filled from an item's avatar, name,
 * description, emoji content, time and click URL.
 */
package com.obterix.move.style.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterix.move.R;
import com.obterix.move.emoji.EmojiTextView;
import com.obterix.move.netprotocol.NdDataConst;
import com.obterix.move.style.PaginationInfo;
import com.obterix.move.style.StyleHelper;
import com.obterix.move.style.data.Message;
import com.obterix.move.style.data.PersonMessage;
import com.obterix.move.style.data.PersonMessage.PersonItem;
import com.obterix.move.util.Dimens;
import com.obterix.move.util.TimeFormatter;
import com.obterix.move.view.StyleAvatarView;

public class StylePersonMessageFormView extends FormView {

    /**
     * Kept across calls so that APPEND and REMOVE actions work on the rows already built;
     * buildPersonList drops it when it runs with action NONE.
     */
    private LinearLayout listLayout = null;// 消息列表布局
    /**
     * Created only when the server total exceeds the items received. Null means the whole list fit
     * in one load, and onDataLoaded then passes visibility false.
     */
    private PaginationInfo pagination = null;

    public StylePersonMessageFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StylePersonMessageFormView(Context context) {
        super(context);
    }

    @Override
    public Enum<?> getFormStyle() {
        return NdDataConst.FormStyle.PERSON_MESSAGE;
    }

    @Override
    public void onReset() {
        super.onReset();
    }

    @Override
    public <E> void onDataLoaded(E data, Bundle args) {
        Message message = null;
        if ((data != null) && (data instanceof Message)) {
            message = (Message) data;
        }
        // Listeners are told only when the loaded index matches the requested one and no append or
        // remove is in progress. useListener picks either listener or fallbackListener, never
        // both. Visibility is true exactly when pagination exists.
        if ((currentIndex == requestIndex) && (action == Operation.NONE)) {
            if (useListener) {
                if (listener != null) {
                    listener.onPaginationChanged(pagination);
                    listener.onVisibilityChanged(pagination != null ? true
                            : false);
                }
            } else {
                if (fallbackListener != null) {
                    fallbackListener.onPaginationChanged(pagination);
                    fallbackListener.onVisibilityChanged(pagination != null ? true
                            : false);
                }
            }
        }
        // Reset on every call, even when no listener was notified, so the next load starts as a
        // plain NONE action.
        action = Operation.NONE;
        state = State.END;
    }

    @Override
    public <E> void addContent(E data, Bundle args) {
        super.addContent(data, args);
        // buildView yields null unless data is a PersonMessage that also carries the
        // PERSON_MESSAGE style.
        View itemView = buildView(data, args);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        addContentView(itemView, params);
    }

    private <E> View buildView(E data, Bundle args) {
        View itemView = null;
        if ((data != null) && (data instanceof Message)) {
            itemView = buildMessageView((Message) data, args);
        }
        return itemView;
    }

    private View buildMessageView(Message message, Bundle args) {
        View itemView = null;
        if (   message != null
            && message.getStyle() == NdDataConst.FormStyle.PERSON_MESSAGE
            && message instanceof PersonMessage) {
            itemView =  buildPersonList((PersonMessage) message, args);
        }

        return itemView;
    }

    // 返回消息列表布局
    private View buildPersonList(PersonMessage list, Bundle args) {
        // A NONE action is a fresh load. Forgetting the old layout and pagination makes the code
        // below create a new layout and, if needed, new pagination.
        if (action == Operation.NONE) {
            listLayout = null;
            pagination = null;
        }
        if (listLayout == null) {
            listLayout = new LinearLayout(getContext());
            listLayout.setOrientation(LinearLayout.VERTICAL);
            listLayout.setPadding(0, Dimens.dpToPx(10), 0, 0);
        }
        if (list != null && list.items != null && !list.items.isEmpty()) {
            final int count = list.items.size();
            // Pagination is needed only when the server reports more records than were delivered.
            // For example, 20 items with totalCount 55 give pageSize 20 and recordNum 55. It is
            // created once and then kept for later appends.
            if (list.totalCount > count) {
                if (pagination == null) {
                	// args must be non-null here. item_list_index defaults to 0 and becomes the
                	// pagination start index.
                	int index = args.getInt("item_list_index", 0);
                    pagination = new PaginationInfo();
                    pagination.startIndex = index;
                    pagination.pageIndex = 1;
                    pagination.pageSize = count;
                    pagination.recordNum = list.totalCount;
                    pagination.serverPageSize = list.serverPageSize;
                    pagination.formView = this;
                }
            }
            // REMOVE clears rows through removeChildren and adds nothing, even when the list has
            // items.
            if (action == Operation.REMOVE) {
                removeChildren((ViewGroup) listLayout);
            } else {
                int startIndex = getStartIndex(listLayout);
                // Rows are built with the R.id.driver divider hidden on the last one. When an
                // append has items beyond startIndex, the driver of the child at startIndex - 1 is
                // set visible again.
                if (action == Operation.APPEND) {
                    if (list.items.size() > startIndex) {
                        setChildViewDriver(listLayout, startIndex - 1,
                                R.id.driver, View.VISIBLE);
                    }
                }
                Message.Item item;
                for (int i = startIndex; i < count; i++) {
                    item = list.items.get(i);
                    // Null or non-PersonItem entries are skipped. Each built row is tagged for
                    // pagination with its item id and position before it is added.
                    if (item != null && item instanceof PersonItem) {
                        setPaginationTag(pagination, item.itemId, i, count);
                        addItemView(listLayout,
                                buildItemView((PersonItem) item, isLastIndex(i, count)));
                    }
                }
            }
        } else {
            // Null or empty items give a single placeholder row with the nofollow text instead of
            // a list.
            showEmpty(listLayout);
        }
        return listLayout;
    }

    /**
     * When last is true the row's divider is hidden, so the final row has no trailing line.
     */
    private View buildItemView(PersonItem item, boolean last) {
        View itemView = View.inflate(getContext(), R.layout.style_person_message, null);
        setAvatar(itemView, R.id.avatar, item.avatarUrl, item.avatarTag);
        setText2(itemView, R.id.name, item.name);
        setText2(itemView, R.id.description, item.description);
        setEmojiText(itemView, R.id.content, item.content);
        setTime(itemView, R.id.time, item.time);
        bindVideoImage(itemView, R.id.videoimage, item.videoImage);
        setClickAction(itemView, R.id.rootview, item.clickUrl);
        setVisible(itemView, R.id.driver, last ? false : true);
        return itemView;
    }

    /**
     * The default avatar and selector are always set first, so a blank url or a null
     * drawablePuller leaves the default image. Otherwise the url is loaded through the puller and
     * bound by StyleHelper.bindAvatar with defLogoType.
     */
    private void setAvatar(View root, int id, String url, String defLogoType) {
        if ((root != null) && (id != 0)) {
            StyleAvatarView view = (StyleAvatarView) root.findViewById(id);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
                view.setDefaultAvatarDrawable();
                view.setDefaultAvatarSelector();
                if (!TextUtils.isEmpty(url) && (drawablePuller != null)) {
                    view.setDrawableObserver(drawableObserver);
                    view.setDrawablePullover(drawablePuller);
                    view.setAvatarUrl(url);
                    StyleHelper.bindAvatar(getImageContext(), view, defLogoType);
                }
            }
        }
    }

    /**
     * Text is parsed as HTML. An empty value leaves the view with the visibility and content it
     * was inflated with.
     */
    private void setText2(View root, int id, String text) {
    	if (   (root != null) 
    		&& (id != 0) 
    		&& (!TextUtils.isEmpty(text))) {
            TextView view = (TextView) root.findViewById(id);
            if (view != null) {
                view.setText(Html.fromHtml(text));
                view.setVisibility(View.VISIBLE);
            }
    	}
    }

    /**
     * Content is shown on a single line with emoji sized at 19dp. Empty content leaves the view as
     * inflated.
     */
    private void setEmojiText(View root, int id, String text) {
    	if (   (root != null) 
    		&& (id != 0) 
    		&& (!TextUtils.isEmpty(text))) {
            EmojiTextView view = (EmojiTextView) root.findViewById(id);
            if (view != null) {
            	view.setEmojiSize(Dimens.dpToPx(19));
            	view.setSingleLine(true);
            	view.setOriginalText(text);
            	view.setVisibility(View.VISIBLE);
            }
    	}
    }

    private void bindVideoImage(View root, int id, String videoImage) {
    }

    /**
     * The time view is hidden first and shown only with a formatted value, so an empty time leaves
     * no gap.
     */
    private void setTime(View root, int id, String time) {
        if ((root != null) && (id != 0)) {
            TextView view = (TextView) root.findViewById(id);
            view.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(time)) {
                view.setText(TimeFormatter.format(time));
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setVisible(View root, int id, boolean visible) {
        if ((root != null) && (id != 0)) {
            View view = root.findViewById(id);
            if (view != null) {
                if (visible) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Only a non-empty clickUrl makes the row clickable, through a UrlClickListener bound to this
     * form.
     */
    private void setClickAction(View root, int id, String clickUrl) {
        if ((root != null) && (id != 0) && (!TextUtils.isEmpty(clickUrl))) {
            View view = root.findViewById(id);
            if (view != null) {
                view.setOnClickListener(new UrlClickListener(this, clickUrl));
            }
        }
    }

    private void addItemView(LinearLayout root, View itemView) {
    	if ((root != null) && (itemView != null)) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            		LinearLayout.LayoutParams.MATCH_PARENT,
            		LinearLayout.LayoutParams.WRAP_CONTENT);
            root.addView(itemView, params);
    	}
    }

    /**
     * Used for a null or empty person list. The placeholder fills the width like a normal row.
     */
    private void showEmpty(LinearLayout root) {
        View view = View.inflate(getContext(), R.layout.item_none_content, null);
        if ((view != null) && (root != null)) {
            TextView tv = (TextView) view.findViewById(R.id.nonetext);
            tv.setText(R.string.nofollow);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            		LinearLayout.LayoutParams.MATCH_PARENT,
            		LinearLayout.LayoutParams.WRAP_CONTENT);
            root.addView(view, params);
        }
    }

    @Override
    public void onRelease() {
        super.onRelease();
    }
}
