// Stand-in for MaterialDialogs' MaterialDialog: a framework AlertDialog set up by its Builder,
// whose buttons run the Builder's callbacks and then dismiss.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class MaterialDialog extends AlertDialog {
    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public interface InputCallback {
        void onInput(MaterialDialog dialog, CharSequence input);
    }

    private static final int[] WHICH = {BUTTON_POSITIVE, BUTTON_NEUTRAL, BUTTON_NEGATIVE};
    private final Builder b;
    private final EditText input;

    protected MaterialDialog(Builder b) {
        super(b.context);
        this.b = b;
        CharSequence title = b.title;
        if (title != null && b.titleColor != null) {
            SpannableString s = new SpannableString(title);
            s.setSpan(new ForegroundColorSpan(b.titleColor), 0, s.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            title = s;
        }
        setTitle(title);
        if (b.content != null)
            setMessage(b.content);
        // An input dialog always gets a positive button to answer with.
        int positive = b.positiveText != 0 ? b.positiveText : b.inputCallback != null ? android.R.string.ok : 0;
        if (positive != 0)
            setButton(BUTTON_POSITIVE, b.context.getText(positive), (OnClickListener) null);
        if (b.negativeText != 0)
            setButton(BUTTON_NEGATIVE, b.context.getText(b.negativeText), (OnClickListener) null);
        if (b.inputCallback != null) {
            input = new EditText(getContext());
            input.setInputType(b.inputType);
            if (b.hint != 0)
                input.setHint(b.hint);
            if (b.prefill != 0)
                input.setText(b.prefill);
            if (b.widgetColor != null)
                input.setBackgroundTintList(ColorStateList.valueOf(b.widgetColor));
            int pad = (int) (20 * b.context.getResources().getDisplayMetrics().density);
            setView(input, pad, 0, pad, 0);
        } else {
            input = null;
        }
    }

    /** The input field, or null when the Builder asked for none. */
    public EditText getInputEditText() {
        return input;
    }

    // Dismissal calls onStop at once, so the listener runs before dismiss() returns.
    @Override
    protected void onStop() {
        // MaterialDialogs passes this listener to Dialog.setOnDismissListener, which posts it and
        // runs it after dismiss() returns. In this stub it runs inside dismiss() instead.
        super.onStop();
        if (b.onDismiss != null)
            b.onDismiss.onDismiss(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (b.bgColor != null)
            getWindow().setBackgroundDrawable(new ColorDrawable(b.bgColor));
        TextView message = findViewById(android.R.id.message);
        if (message != null && b.contentColor != null)
            message.setTextColor(b.contentColor);
        if (message != null && b.linkColor != null)
            message.setLinkTextColor(b.linkColor);
        Integer[] colors = {b.positiveColor, null, b.negativeColor};
        for (int i = 0; i < 3; i++) {
            Button button = getButton(WHICH[i]);
            if (button == null)
                continue;
            if (colors[i] != null)
                button.setTextColor(colors[i]);
            if (b.buttonBg[i] != 0)
                button.setBackgroundResource(b.buttonBg[i]);
            if (b.rippleColor != null)
                button.setBackground(new RippleDrawable(ColorStateList.valueOf(b.rippleColor), button.getBackground(), null));
            if (b.gravity != null)
                button.setGravity(Gravity.CENTER_VERTICAL | (b.gravity == GravityEnum.START ? Gravity.START
                        : b.gravity == GravityEnum.END ? Gravity.END : Gravity.CENTER_HORIZONTAL));
        }
        // Replaces the framework's handler, so callbacks run at once and in order.
        getButton(BUTTON_POSITIVE).setOnClickListener(v -> {
            if (input != null)
                b.inputCallback.onInput(this, input.getText());
            if (b.onPositive != null)
                b.onPositive.onClick(this, DialogAction.POSITIVE);
            dismiss();
        });
        getButton(BUTTON_NEGATIVE).setOnClickListener(v -> {
            if (b.onNegative != null)
                b.onNegative.onClick(this, DialogAction.NEGATIVE);
            dismiss();
        });
    }

    public static class Builder {
        final Context context;
        CharSequence title, content;
        Integer titleColor, contentColor, bgColor, linkColor, widgetColor, rippleColor, positiveColor, negativeColor;
        int positiveText, negativeText, hint, prefill, inputType = InputType.TYPE_CLASS_TEXT;
        final int[] buttonBg = new int[3];
        GravityEnum gravity;
        SingleButtonCallback onPositive, onNegative;
        InputCallback inputCallback;
        DialogInterface.OnDismissListener onDismiss;
        private MaterialDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        /** Content (the message). */
        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder titleColor(int color) {
            titleColor = color;
            return this;
        }

        public Builder contentColor(int color) {
            contentColor = color;
            return this;
        }

        /** Background colour of the window. */
        public Builder backgroundColor(int color) {
            bgColor = color;
            return this;
        }

        /** Link colour of the content. */
        public Builder linkColor(int color) {
            linkColor = color;
            return this;
        }

        /** Widget colour: the input field's tint. */
        public Builder widgetColor(int color) {
            widgetColor = color;
            return this;
        }

        /** Ripple colour laid over the buttons' backgrounds. */
        public Builder buttonRippleColor(int color) {
            rippleColor = color;
            return this;
        }

        public Builder positiveText(int res) {
            positiveText = res;
            return this;
        }

        public Builder positiveColor(int color) {
            positiveColor = color;
            return this;
        }

        public Builder negativeText(int res) {
            negativeText = res;
            return this;
        }

        public Builder negativeColor(int color) {
            negativeColor = color;
            return this;
        }

        /** Background drawable of one button. */
        public Builder btnSelector(int drawableRes, DialogAction which) {
            buttonBg[which.ordinal()] = drawableRes;
            return this;
        }

        /** Gravity of the buttons' text. */
        public Builder buttonsGravity(GravityEnum gravity) {
            this.gravity = gravity;
            return this;
        }

        /** Runs on the positive button, after the input callback. */
        public Builder onPositive(SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        /** Runs on the negative button. */
        public Builder onNegative(SingleButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        /** Runs on any dismissal. */
        public Builder dismissListener(DialogInterface.OnDismissListener listener) {
            onDismiss = listener;
            return this;
        }

        /** Input type of the input field. */
        public Builder inputType(int inputType) {
            this.inputType = inputType;
            return this;
        }

        /** Adds an input field; its text goes to the callback on the positive button. 0 = no prefill. */
        public Builder input(int hintRes, int prefillRes, InputCallback callback) {
            hint = hintRes;
            prefill = prefillRes;
            inputCallback = callback;
            return this;
        }

        /** Builds the dialog without showing it; later calls return the same dialog. */
        public MaterialDialog build() {
            // Unlike MaterialDialogs, where each build() makes a new dialog, this stub keeps the
            // first one, so a second show() reuses it and does nothing while it is showing.
            if (dialog == null)
                dialog = new MaterialDialog(this);
            return dialog;
        }

        /** Builds the dialog if needed and shows it unless it already shows. */
        public MaterialDialog show() {
            MaterialDialog d = build();
            if (!d.isShowing())
                d.show();
            return d;
        }
    }
}
