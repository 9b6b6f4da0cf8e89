/*
 * Holds one stateless shared instance and a static helper that makes a view's click run the action
 * stored under click in its data map.
 */
package com.sellevo.dr.view.assist;

import android.view.View;

public class ViewClickBinder {

    private volatile static ViewClickBinder instance = null;
    private static ViewClickBinder legacyInstance;

    private ViewClickBinder() {
    }

    public static ViewClickBinder getInstance() {
        if (instance == null) {
            synchronized (ViewClickBinder.class) {
                if (instance == null) {
                    instance = new ViewClickBinder();
                }
            }
        }
        return instance;
    }


    public static void bindClick(View view) {
        // Replaces any earlier click listener on the view.
        view.setOnClickListener(new ClickListener());

    }

}
