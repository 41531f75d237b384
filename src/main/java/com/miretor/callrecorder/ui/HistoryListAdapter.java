/*
 * List adapter that shows each call History as a row with name, number, relative date and an
 * incoming or outgoing badge. In edit mode it also shows a selection checkbox. HistoryListFragment
 * creates the adapter and switches edit mode through setEdit. In edit mode, row clicks and
 * checkbox changes flip the History's selected flag, which the fragment later reads to decide what
 * to delete.
 */
package com.miretor.callrecorder.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.miretor.callrecorder.CallRecorderApplication;
import com.miretor.callrecorder.R;
import com.miretor.callrecorder.core.History;
import com.miretor.callrecorder.util.TimeUtils;
import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.github.kevinsawicki.wishlist.TypefaceUtils;
import com.github.kevinsawicki.wishlist.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.List;

public class HistoryListAdapter extends SingleTypeAdapter<History> {

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy.MM.dd HH-mm-ss");
    private LayoutInflater inflater;
    /**
     * When true, rows show the checkbox and accept selection toggles. The fragment sets it from
     * the inverted PreferenceUtils flag.
     */
    private boolean edit;

    public HistoryListAdapter(final LayoutInflater inflater, final List<History> items, boolean visible) {
        super(inflater, R.layout.history_list_item);
        this.inflater = inflater;
        this.edit = visible;
        setItems(items);
    }

    @Override
    public long getItemId(final int position) {
        // Stable ids come from the hash of the object id, so two rows with the same object id get
        // the same id. A null or empty id falls back to the superclass id.
        final String id = getItem(position).getObjectId();
        return !TextUtils.isEmpty(id) ? id.hashCode() : super.getItemId(position);
    }

    @Override
    protected int[] getChildViewIds() {
        // These are the child ids that the superclass initialize caches for each row.
        // R.id.tvStatus is not among them, so getView looks it up directly.
        return new int[] { R.id.tv_name, R.id.tv_number, R.id.tv_date, R.id.imageView, R.id.chbChecked, R.id.content };
    }

    /**
     * Caches a row's child views and is stored as the row view's tag.
     */
    static class ViewHolderItem {
        CheckBox checkBox;
        TextView tvName;
        TextView tvNumber;
        TextView tvDate;
        TextView tvStatus;
        ImageView imageView;
        View content;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        final ViewHolderItem viewHolder;
        if (view == null) {
            // A new row is inflated and passed through the superclass initialize before its child
            // views are cached.
            view = initialize(inflater.inflate(R.layout.history_list_item, null));
            viewHolder = new ViewHolderItem();
            viewHolder.content = view.findViewById(R.id.content);
            viewHolder.tvName = (TextView) view.findViewById(R.id.tv_name);
            viewHolder.tvNumber = (TextView) view.findViewById(R.id.tv_number);
            viewHolder.tvDate = (TextView) view.findViewById(R.id.tv_date);
            viewHolder.tvStatus = (TextView) view.findViewById(R.id.tvStatus);
            viewHolder.checkBox = (CheckBox) view.findViewById(R.id.chbChecked);
            viewHolder.imageView = (ImageView) view.findViewById(R.id.imageView);

            TypefaceUtils.setTypeface("font/Roboto-Bold.ttf", viewHolder.tvName);
            TypefaceUtils.setTypeface("font/Roboto-Regular.ttf", viewHolder.tvNumber, viewHolder.tvDate, viewHolder.tvStatus);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderItem) view.getTag();
        }

        final History item = getItem(position);

        viewHolder.tvName.setText(item.getName());
        viewHolder.tvNumber.setText(item.getNumber());
        viewHolder.tvDate.setText(TimeUtils.timeWithWords(item.getDate()));
        // A coming value of 1 marks an incoming call. Any other value is shown as outgoing.
        if (item.getComing() == 1){
            viewHolder.tvStatus.setText(R.string.incoming);
            viewHolder.tvStatus.setBackgroundColor(CallRecorderApplication.getAppContext().getResources().getColor(R.color.incoming));
        } else {
            viewHolder.tvStatus.setText(R.string.outgoing);
            viewHolder.tvStatus.setBackgroundColor(CallRecorderApplication.getAppContext().getResources().getColor(R.color.outgoing));
        }

        if (edit) {
            viewHolder.checkBox.setChecked(item.isSelected());
            ViewUtils.setGone(viewHolder.checkBox, false);

            // The listener is attached after setChecked, so restoring the checked state does not
            // toggle the item. The listener flips the flag instead of copying the checked value.
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    History history = getItem(position);
                    history.setSelected(!history.isSelected());
                }
            });
            // A click anywhere on the row content toggles selection and redraws the list, so the
            // checkbox shows the new state.
            viewHolder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    History history = getItem(position);
                    history.setSelected(!history.isSelected());
                    HistoryListAdapter.this.notifyDataSetChanged();
                }
            });
        } else
            ViewUtils.setGone(viewHolder.checkBox, true);

        return view;
    }

    /**
     * Empty, because all row binding happens in getView.
     */
    @Override
    protected void update(int i, History history) {

    }

    public void setEdit(boolean b){
        this.edit = b;
    }
}
