/*
 * Stand-in for com.gc.materialdesign.widgets.Dialog (a material design widgets library that no
 * registry serves): a plain dialog that shows a title and a message.
 */
package com.gc.materialdesign.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Dialog extends android.app.Dialog {

    public Dialog(Context context, String title, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(20);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        TextView messageView = new TextView(context);
        messageView.setText(message);
        layout.addView(titleView);
        layout.addView(messageView);
        setContentView(layout);
    }
}
