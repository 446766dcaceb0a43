/*
 * Stand-in for the TastyToast library (com.sdsmdg.tastytoast), which no registry here serves.
 * Only what the app calls: makeText shows a toast with the text, green for SUCCESS and red for
 * ERROR, and returns it.
 */
package com.sdsmdg.tastytoast;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

public class TastyToast {
    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
    public static final int SUCCESS = 1;
    public static final int ERROR = 2;

    public static Toast makeText(Context context, String msg, int length, int type) {
        Toast toast = Toast.makeText(context, msg, length);
        TextView text = new TextView(context);
        text.setText(msg);
        text.setTextColor(Color.WHITE);
        text.setPadding(32, 16, 32, 16);
        text.setBackgroundColor(type == SUCCESS ? 0xFF2E7D32 : 0xFFC62828);
        toast.setView(text);
        toast.show();
        return toast;
    }
}
