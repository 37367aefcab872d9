// Stand-in for MaterialDesign's Dialog (com.gc.materialdesign.widgets.Dialog, not served here), with the
// constructor the app uses: a dialog showing a title, a message and an accept button; the button runs
// the given listener and closes the dialog.
package com.gc.materialdesign.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Dialog extends android.app.Dialog {

    private final String title;
    private final String message;
    private final View.OnClickListener onAccept;

    /**
     * The library's Dialog takes only context, title and message and gets the accept listener
     * through setOnAcceptButtonClickListener; this stub takes it here and has no cancel button.
     */
    public Dialog(Context context, String title, String message, View.OnClickListener onAccept) {
        super(context);
        this.title = title;
        this.message = message;
        this.onAccept = onAccept;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        Context context = getContext();
        int padding = dp(24);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, dp(8));

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
        content.addView(titleView);

        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        messageView.setPadding(0, dp(12), 0, 0);
        messageView.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
        content.addView(messageView);

        Button acceptButton = new Button(context);
        acceptButton.setText("\u0110\u1ed3ng \u00fd");
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onAccept != null) {
                    onAccept.onClick(v);
                }
            }
        });
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.END;
        buttonParams.topMargin = dp(16);
        content.addView(acceptButton, buttonParams);

        setContentView(content);
    }

    private int dp(int value) {
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }
}
