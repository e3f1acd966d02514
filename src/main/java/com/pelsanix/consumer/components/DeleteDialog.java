/*
 * Shows a title-less confirmation dialog with cancel and delete buttons, full screen width and as
 * tall as its content. Delete reports to the listener given to the constructor and then closes;
 * cancel only closes, so the listener hears nothing when the user backs out.
 */
package com.pelsanix.consumer.components;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.utility.DrawableUtility;

public class DeleteDialog extends Dialog {

    /**
     * May be null; deleteAction then only closes the dialog.
     */
    private OnDeleteSelectedListener mListener;

    private Button mCancelButton, mDeleteButton;

    public DeleteDialog(@NonNull Context context, OnDeleteSelectedListener listener) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_delete_dialog);

        mListener = listener;

        mCancelButton = findViewById(R.id.dialogAdminCancelButton);
        mDeleteButton = findViewById(R.id.dialogAdminConfirmButton);

        mCancelButton.setOnClickListener((view) -> dismiss());
        mDeleteButton.setOnClickListener((view) -> deleteAction());

        Window window = this.getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        mCancelButton.setBackground(DrawableUtility.getRoundedButton(context, R.id.deleteGray));
        mDeleteButton.setBackground(DrawableUtility.getRoundedButton(context, R.id.adminRed));

    }

    /**
     * Calls the listener before dismiss, so the caller runs its deletion while the dialog is still
     * showing.
     */
    private void deleteAction() {
        if (mListener != null) {
            mListener.onDeleteSelected();
        }
        dismiss();
    }

    public interface OnDeleteSelectedListener {
        void onDeleteSelected();
    }

}
