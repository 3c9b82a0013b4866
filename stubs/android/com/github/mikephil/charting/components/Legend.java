// Stand-in for the chart library's Legend (the library is not served here), written for this app.
package com.github.mikephil.charting.components;

/**
 * 图例：本应用只把它关掉，PieChart不画图例
 */
public class Legend {

    /**
     * Ignored here, while the library's Legend stores the flag.
     */
    public void setEnabled(boolean enabled) {
    }
}
