/*
 * Builds a platform AlertDialog from a DialogContent, setting only the parts the content supplies,
 * with the button set chosen by whether a listener is passed.
 */
package com.renratro.android.obfuscated;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.Nullable;

/**
 * Icon, title and message with one button (buttonText, default OK) or, when a listener is given,
 * confirm and cancel buttons (rightButtonText and leftButtonText, default OK and Cancel).
 */
public class ErrorDialog extends AlertDialog {

    public interface ConfirmListener {
        default void onConfirm() {
        }

        default void onCancel() {
        }
    }

    public ErrorDialog(Context context, @Nullable ConfirmListener listener, DialogContent content) {
        super(context);
        // An icon id of 0, or a null title or message, leaves that part out of the dialog.
        if (content.iconResId != 0) {
            setIcon(content.iconResId);
        }
        if (content.title != null) {
            setTitle(content.title);
        }
        if (content.message != null) {
            setMessage(content.message);
        }
        // Without a listener the single button uses buttonText; with one, the confirm button uses
        // rightButtonText, so buttonText is then ignored.
        String buttonText = listener == null ? content.buttonText : content.rightButtonText;
        String confirmText = buttonText != null ? buttonText : context.getString(android.R.string.ok);
        setButton(DialogInterface.BUTTON_POSITIVE, confirmText, (dialog, which) -> {
            if (listener != null) {
                listener.onConfirm();
            }
        });
        // The cancel button exists only with a listener, since its click calls onCancel on it.
        if (listener != null) {
            String cancelText = content.leftButtonText != null ? content.leftButtonText : context.getString(android.R.string.cancel);
            setButton(DialogInterface.BUTTON_NEGATIVE, cancelText, (dialog, which) -> listener.onCancel());
        }
    }
}
