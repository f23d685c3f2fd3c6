/*
 * Shows a notice with a title, a message and one or two buttons, configured through chained
 * setters that return the dialog. Each setter either writes straight to the views, if onCreate has
 * already inflated them, or stores the value in a field that onCreate applies on first show.
 * setMessage and setMessageRes also show the dialog, so they can end a chain. A button whose
 * listener is left unset falls back to this dialog's onClick, which dismisses it, while back press
 * or an outside tap goes through handleCancel.
 */
package com.brarador.qr.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brarador.qr.IdRes;
import com.brarador.qr.LayoutIds;
import com.brarador.qr.StringResourceIds;

public class NoticeDialog extends Dialog implements View.OnClickListener {
    private String message;
    private String title;
    private View.OnClickListener leftListener;
    private View.OnClickListener rightListener;
    private String leftText, rightText;
    private TextView messageView, titleView, leftButton, rightButton;
    /**
     * Gates handleCancel only; whether the dialog can be cancelled at all is set by
     * setCancelFlags.
     */
    private boolean cancelEnabled;

    public NoticeDialog(Context context) {
        super(context);
        requestWindowFeature(1);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * Runs on cancel and does nothing unless cancelEnabled is true and a right listener exists. A
     * caller-supplied left listener (one that is not this dialog) wins; otherwise the right
     * listener is invoked with the right button. After setLeftButtonText the left listener is the
     * dialog itself, so the right listener is chosen.
     */
    private void handleCancel() {
        if (cancelEnabled && rightListener != null && leftListener != null && !(leftListener instanceof NoticeDialog)) {
            leftListener.onClick(leftButton);
        } else if (cancelEnabled && rightListener != null) {
            rightListener.onClick(rightButton);
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.dialog_notice);
        titleView = (TextView) findViewById(IdRes.tv_title);
        messageView = (TextView) findViewById(IdRes.tv_content);
        rightButton = (TextView) findViewById(IdRes.bt_right);
        leftButton = (TextView) findViewById(IdRes.bt_left);
        // A non-null leftText means two buttons, so the left one is made visible and wired;
        // otherwise it is hidden and only the right button is used.
        if (leftText != null) {
            if (rightText != null) {
                rightButton.setText(rightText);
            }
            rightButton.setOnClickListener(rightListener == null ? this : rightListener);

            if (leftButton.getVisibility() != View.VISIBLE) {
                leftButton.setVisibility(View.VISIBLE);
            }
            leftButton.setOnClickListener(leftListener == null ? this : leftListener);

            leftButton.setText(leftText);
        } else {
            leftButton.setVisibility(View.GONE);
            rightButton.setOnClickListener(rightListener == null ? this : rightListener);
            if (rightText != null) {
                rightButton.setText(rightText);
            }
        }
        if (title != null) {
            titleView.setText(title);
        }
        if (message != null) {
            messageView.setText(message);
        }
        // Makes the dialog cancelable every time it is created, so a setCancelFlags(false) call
        // made before the first show is overridden here.
        setCancelFlags(true);

        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                handleCancel();
            }
        });
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }

    public void setCancelEnabled(boolean cancelEnabled) {
        this.cancelEnabled = cancelEnabled;
    }

    /**
     * Returns the dialog to its single-button default: left button hidden, right button labelled
     * with the agree string and dismissing, cancel callback off, and title set back to the notice
     * string. The message is kept, and the title is only stored, so it reaches titleView in
     * onCreate.
     */
    public NoticeDialog reset() {
        if (leftButton != null) {
            leftButton.setVisibility(View.GONE);
            leftButton.setOnClickListener(this);
        }
        cancelEnabled = false;
        leftListener = null;
        rightListener = this;
        leftText = null;
        rightText = getContext().getString(StringResourceIds.agree);
        title = getContext().getString(StringResourceIds.notice);
        if (rightButton != null) {
            rightButton.setOnClickListener(rightListener);
            rightButton.setText(rightText);
        }
        return this;
    }

    public void setCancelFlags(boolean isCancel) {
        setCancelable(isCancel);
        setCanceledOnTouchOutside(isCancel);
    }

    public NoticeDialog setLeftButtonText(String text) {
        // The left button always dismisses, and because its listener is this dialog, handleCancel
        // will not pick it.
        leftListener = this;
        if (leftButton != null) {
            leftButton.setOnClickListener(leftListener);
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setText(text);
        } else {
            leftText = text;
        }
        return this;
    }

    public NoticeDialog setMessage(String message) {
        if (messageView == null) {
            this.message = message;
        } else {
            messageView.setText(message);
        }
        // On the first show this triggers onCreate, which applies the fields stored above.
        if (!isShowing()) {
            show();
        }
        return this;
    }

    public NoticeDialog setMessageRes(int messageRes) {
        this.message = getContext().getString(messageRes);
        if (messageView != null) {
            messageView.setText(message);
        }
        if (!isShowing()) {
            show();
        }
        return this;
    }

    public NoticeDialog setRightListener(View.OnClickListener rightListener) {
        // A null listener falls back to dismissal; the label is reset to the agree string either
        // way.
        this.rightListener = rightListener == null ? this : rightListener;
        if (this.rightButton != null) {
            this.rightButton.setOnClickListener(this.rightListener);
            this.rightButton.setText(StringResourceIds.agree);
        } else {
            this.rightText = this.getContext().getString(StringResourceIds.agree);
        }
        return this;
    }

    public NoticeDialog setRightButton(String text, View.OnClickListener rightListener) {
        this.rightListener = rightListener == null ? this : rightListener;
        if (rightButton != null) {
            rightButton.setOnClickListener(this.rightListener);
            rightButton.setText(text);
        } else {
            this.rightText = text;
        }
        return this;
    }
}
