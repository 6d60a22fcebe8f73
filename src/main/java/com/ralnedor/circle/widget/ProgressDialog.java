/*
 * Shows a progress popup with an optional message and a close button, using the layout and theme
 * passed to the constructor, or defaults when either is 0. showDialog finds the current activity
 * through ActivityManager, shows itself only when the fragment transaction can be committed, and
 * reports whether it did. The window never cancels on back or outside touch; the close button,
 * visible only when cancelable is set, reports a cancel and dismisses.
 */
package com.ralnedor.circle.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralnedor.circle.R;
import com.ralnedor.foundation.app.ActivityManager;
import com.ralnedor.foundation.app.BaseToolbarActivity;

@SuppressLint("ValidFragment")
public class ProgressDialog extends DialogFragment {

    private DialogInterface.OnCancelListener cancelListener;

    /**
     * Saved in onSaveInstanceState and restored in onCreate, because a recreated fragment goes
     * through the no-argument constructor and would otherwise get the default layout.
     */
    private int layoutResId;
    private CharSequence message;
    private int messageResId;
    private TextView messageView;

    /**
     * Shadows DialogFragment's flag: it only drives the close button's visibility, since onStart
     * makes the window itself non-cancelable.
     */
    private boolean cancelable;

    private ImageButton closeButton;

    public ProgressDialog() {
        this(0, 0);
    }

    public ProgressDialog(int layoutResId, int themeResId) {
        setup(layoutResId, themeResId);
    }

    protected void setup(int layoutResId, int themeResId) {
        // Example: ProgressDialog(0, 0) picks R.layout.dialog_progress and
        // R.style.themeDefaultDialog; a non-zero id replaces either default.
        if (layoutResId != 0) {
            this.layoutResId = layoutResId;
        } else {
            this.layoutResId = R.layout.dialog_progress;
        }

        // Runs before any view exists, so it only records false and the close button starts
        // hidden.
        setCancelable(false);
        if (themeResId == 0) {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.themeDefaultDialog);
        } else {
            setStyle(DialogFragment.STYLE_NORMAL, themeResId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            int layoutRes = savedInstanceState.getInt("LAYOUT_RES_ID");
            if (layoutRes != 0) {
                layoutResId = layoutRes;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("LAYOUT_RES_ID", layoutResId);
        super.onSaveInstanceState(outState);
    }

    public ProgressDialog setMessage(CharSequence message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(this.message);
        }
        return this;
    }

    /**
     * Does not call the DialogFragment version; with a view present the close button changes at
     * once, otherwise onCreateView applies the flag.
     */
    @Override
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (closeButton != null) {
            if (this.cancelable) {
                closeButton.setVisibility(View.VISIBLE);
            } else {
                closeButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean isCancelable() {
        return cancelable;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    public boolean showDialog() {
        return showDialog("");
    }

    /**
     * Returns false when the current activity is null or not a FragmentActivity; true means show
     * was called, and since show commits asynchronously the dialog may not be visible yet.
     */
    public boolean showDialog(String tag) {
        boolean isShowed = false;

        //find the target activity context
        Activity activity = ActivityManager.getInstance().getCurrentActivity();
        if (activity instanceof BaseToolbarActivity) {
            FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
            // Showing after the activity saved its state would make the commit throw, so nothing
            // is shown and false is returned.
            if (!((BaseToolbarActivity) activity).isSavedState()) {
                isShowed = true;
                show(fragmentManager, tag);
            }
        } else if (activity instanceof FragmentActivity) {
            FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
            // This branch has no saved-state check, so any exception from show is caught and
            // reported as false.
            try {
                isShowed = true;
                show(fragmentManager, tag);
            } catch (Exception ex) {
                isShowed = false;
            }
        }
        return isShowed;
    }

    public void dismissSafely() {
        if (!isDetached() && !isRemoving() && getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (container != null) {
            // remove an existing progress view from the container
            View existedView = container.findViewById(R.id.progress_dialog_root);
            if (existedView != null) {
                container.removeView(existedView);
            }
        }

        View view = inflater.inflate(layoutResId, container, false);
        messageView = (TextView) view.findViewById(R.id.progress_dialog_text);
        // bind event
        closeButton = (ImageButton) view.findViewById(R.id.progress_dialog_close);
        closeButton.setOnClickListener(new ProgressDialogCloseClickListener(this));

        if (this.cancelable) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }

        // Applies a message stored before the view existed; later setMessage calls update
        // messageView directly.
        if (messageResId != 0) {
            messageView.setText(messageResId);
        } else if (message != null) {
            messageView.setText(message);
        }
        return view;
    }

    @Override
    public void onStart() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Attributes are set before super.onStart, which shows the dialog, so it appears
            // centred, sized to its content, with the fade animation.
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            android.view.WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
            window.setWindowAnimations(R.style.dialogAnimationFade);
        }
        super.onStart();
    }
}
