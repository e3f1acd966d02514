/*
 * List adapter for a single-choice bottom dialog. Each row shows a DialogModel's name; a selected
 * row also gets a highlighted background, white text and a visible check icon. Tapping a row moves
 * the selection flag in the shared model list to that item, redraws the list and, shortly after,
 * reports the item through OnItemSelectedListener. The selection state lives in the DialogModel
 * objects themselves, so the caller's list is changed in place.
 */
package com.pelsanix.consumer.components;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.models.DialogModel;

import java.util.List;

public class BottomDialogAdapter extends BaseAdapter {
    private Context mContext;
    private List<DialogModel> mItemsList;
    private OnItemSelectedListener mListener;

    /**
     * onDismissed is declared for the dialog side; this adapter itself only calls onItemSelected.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(DialogModel dialogModel);
        void onDismissed();
    }

    public BottomDialogAdapter(Context context, List<DialogModel> itemsList, OnItemSelectedListener listener) {
        mContext = context;
        mItemsList = itemsList;
        mListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DialogModel dialogModel = mItemsList.get(position);
        ViewHolder viewHolder;

        // Rows are recycled: a view is inflated and its child lookups cached in a ViewHolder tag
        // only the first time, and later binds reuse them.
        if(convertView == null){
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.fragment_bottom_dialog_list_item, parent, false);

            viewHolder.position = position;
            viewHolder.itemLabel = convertView.findViewById(R.id.dialogItemLabel);
            viewHolder.itemCheckIcon = convertView.findViewById(R.id.dialogItemCheck);

            convertView.setTag(viewHolder);
        } else{
            viewHolder=(ViewHolder)convertView.getTag();
        }

        // Both branches set every styled property, so a recycled row never keeps the look of the
        // item it showed before.
        if (dialogModel.getIsSelected()) {
            setSelectedStyle(convertView, viewHolder.itemLabel, viewHolder.itemCheckIcon);
        } else {
            setDefaultStyle(convertView, viewHolder.itemLabel, viewHolder.itemCheckIcon);
        }

        viewHolder.itemLabel.setText(dialogModel.getItemName());

        // The click listener is set again on every bind so that the captured dialogModel matches
        // the row's current position.
        convertView.setOnClickListener(v -> {
            for (DialogModel item : mItemsList) {
                if (item.getIsSelected()) {
                    item.setIsSelected(false);
                }
            }

            dialogModel.setIsSelected(true);

            BottomDialogAdapter.this.notifyDataSetChanged();

            // Posted through a Handler for the thread running getView, so the listener runs 50 ms
            // later, after this click handler and its redraw request have returned.
            new Handler().postDelayed(() -> mListener.onItemSelected(dialogModel), 50);
        });

        return convertView;
    }

    private void setDefaultStyle(View parent, TextView label, ImageView selectedCheck) {
        parent.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.transparent));
        label.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));

        selectedCheck.setVisibility(View.INVISIBLE);
    }

    private void setSelectedStyle(View parent, TextView label, ImageView selectedCheck) {
        parent.setBackgroundColor(ContextCompat.getColor(mContext, R.color.bottom_dialog_item_selected));
        label.setTextColor(ContextCompat.getColor(mContext, R.color.white));

        selectedCheck.setVisibility(View.VISIBLE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        if (mItemsList != null) {
            return mItemsList.size();
        }

        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (mItemsList != null) {
            return mItemsList.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class ViewHolder {
        int position;
        TextView itemLabel;
        ImageView itemCheckIcon;
    }
}
