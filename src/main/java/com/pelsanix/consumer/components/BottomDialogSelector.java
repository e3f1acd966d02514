/*
 * Bottom-anchored dialog that shows a title and a single-choice list backed by
 * BottomDialogAdapter. The dialog registers itself as the adapter's listener. A tap therefore goes
 * from the adapter to onItemSelected here, then to the caller's listener, then to dismiss. Caller
 * callbacks go through mListener, which onStop notifies with onDismissed and then clears along
 * with the views and adapter.
 */
package com.pelsanix.consumer.components;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.models.DialogModel;

import java.util.List;

/**
 * Dialog to show list from bottom of the screen
 */
public class BottomDialogSelector extends Dialog implements BottomDialogAdapter.OnItemSelectedListener {
    private Context mContext;

    private TextView mTitleLabel;
    private ListView mItemsListView;

    private BottomDialogAdapter mAdapter;
    private BottomDialogAdapter.OnItemSelectedListener mListener;

    /**
     * Uses Bottom_Dialog_Theme and keeps the wrap-content height.
     */
    public BottomDialogSelector(@NonNull Context context, String title, List<DialogModel> itemsList, BottomDialogAdapter.OnItemSelectedListener listener) {
        this(context, R.style.Bottom_Dialog_Theme, title, itemsList, false, listener);
    }

    public BottomDialogSelector(@NonNull Context context, String title, List<DialogModel> itemsList, boolean clipHeight, BottomDialogAdapter.OnItemSelectedListener listener) {
        this(context, R.style.Bottom_Dialog_Theme, title, itemsList, clipHeight, listener);
    }

    public BottomDialogSelector(@NonNull Context context, int themeResId, String title, List<DialogModel> itemsList, boolean clipHeight, BottomDialogAdapter.OnItemSelectedListener listener) {
        super(context, themeResId);
        // setContentView must come before the findViewById calls, which would otherwise return
        // null.
        setContentView(R.layout.fragment_bottom_dialog);

        mContext = context;
        mListener = listener;

        mTitleLabel = findViewById(R.id.bottomDialogTitle);
        mItemsListView = findViewById(R.id.bottomDialogListView);

        mTitleLabel.setText(title);

        mAdapter = new BottomDialogAdapter(mContext, itemsList, this);
        mItemsListView.setAdapter(mAdapter);

        // Runs after setAdapter so that setSelection applies to the populated list.
        scrollToSelectedPosition(itemsList);

        Window window = getWindow();
        if(window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }

        setCanceledOnTouchOutside(true);

        // Must follow the setLayout call above, because clipping replaces that wrap-content height
        // with a fixed one.
        if (clipHeight) {
            clipDialogHeight();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        mTitleLabel = null;
        mAdapter = null;
        mContext = null;

        if (mListener != null) {
            mListener.onDismissed();
            mListener = null;
        }

        if (mItemsListView != null) {
            mItemsListView.setAdapter(null);
            mItemsListView = null;
        }
    }

    private void clipDialogHeight() {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // For example, a display 1920 px tall gives a dialog 960 px high.
        int halfScreenPixels = metrics.heightPixels / 2;

        Window window = getWindow();

        if(window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, halfScreenPixels);
        }
    }

    private void scrollToSelectedPosition(List<DialogModel> itemsList) {
        // Every selected item triggers setSelection, so when several are selected the last one
        // decides; indexOf finds the first equal element.
        for (DialogModel item : itemsList) {
            if (item.getIsSelected()) {
                mItemsListView.setSelection(itemsList.indexOf(item));
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();

        onDismissed();
    }

    @Override
    public void onItemSelected(DialogModel dialogModel) {
        if (mListener != null) {
            mListener.onItemSelected(dialogModel);
        }

        // The caller receives the item before dismiss is called.
        dismiss();
    }

    @Override
    public void onDismissed() {
        // Once onStop has cleared mListener, further calls here do nothing.
        if (mListener != null) {
            mListener.onDismissed();
        }
    }
}
