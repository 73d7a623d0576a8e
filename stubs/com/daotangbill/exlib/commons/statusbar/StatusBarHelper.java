// Stands in for com.daotangbill.exlib (not served by any registry): colours the system bars of an activity.
package com.daotangbill.exlib.commons.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

public class StatusBarHelper {

    private final Activity activity;
    private final int bars;
    private int color;

    /**
     * @param bars which bars setColor tints: 1 the status bar, 2 the navigation bar, 3 both
     * @param mode 2 lays the content under the bars, 3 keeps it below them
     */
    public StatusBarHelper(Activity activity, int bars, int mode) {
        this.activity = activity;
        this.bars = bars;
        if (mode == 2) {
            layOutUnderBars(activity.getWindow());
        }
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        Window window = activity.getWindow();
        if ((bars & 1) != 0) {
            window.setStatusBarColor(color);
        }
        if ((bars & 2) != 0) {
            window.setNavigationBarColor(color);
        }
    }

    /** Makes the status bar transparent with the content drawn under it. */
    public void transparencyBar(Activity activity) {
        layOutUnderBars(activity.getWindow());
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    /** Dark status bar icons, for a light bar. */
    public void StatusBarLightMode(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    private static void layOutUnderBars(Window window) {
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
