// Stand-in for the chart library's Legend (the library is not served here), written for this app.
package com.github.mikephil.charting.components;

/**
 * 图例：只有开关，开启时PieChart在底部画出每块的颜色和名称
 */
public class Legend {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
