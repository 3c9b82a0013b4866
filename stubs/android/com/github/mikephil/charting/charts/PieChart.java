// Stand-in for the chart library's PieChart (the library is not served here), written for this app.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 饼图：按数值比例画出各块（可带中间的洞、块间隔、中心文字），没有数据时什么都不画。
 * 只有本应用调用的方法；本应用的图不旋转、不选中、不显示图例和描述
 */
public class PieChart extends View {

    private PieData data;
    private Legend legend = new Legend();
    private boolean drawHole = true;
    private float holeRadius = 50f; //洞的半径，占饼半径的百分比
    private float transparentCircleRadius = 55f; //半透明圈的半径，百分比
    private boolean drawCenterText = true;
    private String centerText = "";
    private float centerTextSize; //像素
    private float rotationAngle = 270f; //第一块的起始角度，270为正上方

    private Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint centerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path slicePath = new Path();
    private RectF outerRect = new RectF();
    private RectF innerRect = new RectF();
    private DecimalFormat valueFormat = new DecimalFormat("###,###,##0.0");

    public PieChart(Context context) {
        super(context);
        init();
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        slicePaint.setStyle(Paint.Style.FILL);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(Color.WHITE);
        circlePaint.setAlpha(100);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTextSize(dpToPx(13f));
        centerTextPaint.setTextAlign(Paint.Align.CENTER);
        centerTextPaint.setColor(Color.BLACK);
        centerTextSize = dpToPx(12f);
    }

    // 本应用只传true：洞透明，不涂色
    public void setHoleColorTransparent(boolean transparent) {
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
        invalidate();
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
        invalidate();
    }

    // 本应用只传空串：不画描述
    public void setDescription(String desc) {
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
        invalidate();
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
        invalidate();
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle % 360f;
        invalidate();
    }

    // 本应用只传false：图不随手指旋转
    public void setRotationEnabled(boolean enabled) {
    }

    // 本应用只传false：块上写数值本身
    public void setUsePercentValues(boolean enabled) {
    }

    public void setCenterText(String text) {
        centerText = text == null ? "" : text;
        invalidate();
    }

    // 中心文字大小，单位dp
    public void setCenterTextSize(float sizeDp) {
        centerTextSize = dpToPx(sizeDp);
        invalidate();
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    // 不做动画，直接画出最终结果
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Missing or empty data draws nothing here, whereas MPAndroidChart's PieChart draws its
        // no-data text in that case.
        if (data == null || data.getDataSet() == null || data.getDataSet().getYVals().isEmpty()) {
            return;
        }
        PieDataSet dataSet = data.getDataSet();
        // 饼在视图里居中，四周留出块选中时移出的距离
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(contentWidth, contentHeight) / 2f - dataSet.getSelectionShift();
        float cx = getPaddingLeft() + contentWidth / 2f;
        float cy = getPaddingTop() + contentHeight / 2f;
        if (radius <= 0) {
            return;
        }
        float innerRadius = drawHole ? radius * holeRadius / 100f : 0f;

        drawSlices(canvas, dataSet, cx, cy, radius, innerRadius);
        if (drawHole) {
            drawTransparentCircle(canvas, cx, cy, radius, innerRadius);
        }
        drawValues(canvas, dataSet, cx, cy, radius, innerRadius);
        if (drawCenterText && centerText.length() > 0) {
            drawCenterText(canvas, cx, cy);
        }
    }

    // 按比例画出每一块，有洞时画成圆环上的一段
    private void drawSlices(Canvas canvas, PieDataSet dataSet, float cx, float cy, float radius, float innerRadius) {
        List<Entry> entries = dataSet.getYVals();
        float total = dataSet.getYValueSum();
        if (total <= 0f) {
            return;
        }
        int visibleCount = 0;
        for (Entry entry : entries) {
            if (entry.getVal() != 0f) {
                visibleCount++;
            }
        }
        float space = visibleCount > 1 ? dataSet.getSliceSpace() : 0f;
        float angle = rotationAngle;
        outerRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        innerRect.set(cx - innerRadius, cy - innerRadius, cx + innerRadius, cy + innerRadius);
        for (int i = 0; i < entries.size(); i++) {
            float sweep = Math.abs(entries.get(i).getVal()) / total * 360f;
            if (sweep > space) {
                float start = angle + space / 2f;
                float sliceSweep = sweep - space;
                slicePath.reset();
                if (sliceSweep >= 360f) {
                    slicePath.addCircle(cx, cy, radius, Path.Direction.CW);
                    if (innerRadius > 0f) {
                        slicePath.addCircle(cx, cy, innerRadius, Path.Direction.CCW);
                    }
                } else if (innerRadius > 0f) {
                    slicePath.arcTo(outerRect, start, sliceSweep, true);
                    slicePath.arcTo(innerRect, start + sliceSweep, -sliceSweep);
                    slicePath.close();
                } else {
                    slicePath.moveTo(cx, cy);
                    slicePath.arcTo(outerRect, start, sliceSweep);
                    slicePath.close();
                }
                slicePaint.setColor(dataSet.getColor(i));
                canvas.drawPath(slicePath, slicePaint);
            }
            angle += sweep;
        }
    }

    // 洞外一圈半透明的白圈
    private void drawTransparentCircle(Canvas canvas, float cx, float cy, float radius, float innerRadius) {
        float circleRadius = radius * transparentCircleRadius / 100f;
        if (circleRadius > innerRadius) {
            float width = Math.min(circleRadius, radius) - innerRadius;
            circlePaint.setStrokeWidth(width);
            canvas.drawCircle(cx, cy, innerRadius + width / 2f, circlePaint);
        }
    }

    // 每块中间写上数值，文字透明时不画
    private void drawValues(Canvas canvas, PieDataSet dataSet, float cx, float cy, float radius, float innerRadius) {
        float total = dataSet.getYValueSum();
        if (Color.alpha(dataSet.getValueTextColor()) == 0 || total <= 0f) {
            return;
        }
        valuePaint.setColor(dataSet.getValueTextColor());
        float textRadius = innerRadius > 0f ? (radius + innerRadius) / 2f : radius * 0.7f;
        float angle = rotationAngle;
        for (Entry entry : dataSet.getYVals()) {
            float sweep = Math.abs(entry.getVal()) / total * 360f;
            if (sweep > 0f) {
                double middle = Math.toRadians(angle + sweep / 2f);
                float x = cx + (float) Math.cos(middle) * textRadius;
                float y = cy + (float) Math.sin(middle) * textRadius;
                canvas.drawText(valueFormat.format(entry.getVal()), x, y + valuePaint.getTextSize() / 2f, valuePaint);
            }
            angle += sweep;
        }
    }

    // 中心文字，支持换行，整体竖直居中
    private void drawCenterText(Canvas canvas, float cx, float cy) {
        centerTextPaint.setTextSize(centerTextSize);
        String[] lines = centerText.split("\n");
        Paint.FontMetrics metrics = centerTextPaint.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent;
        float y = cy - lineHeight * lines.length / 2f - metrics.ascent;
        for (String line : lines) {
            canvas.drawText(line, cx, y, centerTextPaint);
            y += lineHeight;
        }
    }

    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
