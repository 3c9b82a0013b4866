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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 饼图：按数值比例画出各块（可带中间的洞、块间隔、中心文字），
 * 点击一块时把它向外移出，允许旋转时可拖动旋转
 */
public class PieChart extends View {

    private PieData data;
    private Legend legend = new Legend();
    private String description = "";
    private boolean holeColorTransparent = false;
    private boolean drawHole = true;
    private float holeRadius = 50f; //洞的半径，占饼半径的百分比
    private float transparentCircleRadius = 55f; //半透明圈的半径，百分比
    private boolean drawCenterText = true;
    private String centerText = "";
    private float centerTextSize; //像素
    private float rotationAngle = 270f; //第一块的起始角度，270为正上方
    private boolean rotationEnabled = true;
    private boolean usePercentValues = false;
    private int highlightIndex = -1; //被点中的块，-1为没有

    private Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint centerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path slicePath = new Path();
    private RectF outerRect = new RectF();
    private RectF innerRect = new RectF();
    private DecimalFormat valueFormat = new DecimalFormat("###,###,##0.0");
    private float centerX, centerY, pieRadius; //饼心和半径，由calcCircle算出

    // 触摸：旋转和点击
    private float touchStartX, touchStartY;
    private float touchStartAngle, rotationAtTouch;
    private boolean isRotating = false;
    private int touchSlop;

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
        holePaint.setStyle(Paint.Style.FILL);
        holePaint.setColor(Color.WHITE);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(Color.WHITE);
        circlePaint.setAlpha(100);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTextSize(dpToPx(13f));
        centerTextPaint.setTextAlign(Paint.Align.CENTER);
        centerTextPaint.setColor(Color.BLACK);
        centerTextSize = dpToPx(12f);
        infoPaint.setTextSize(dpToPx(9f));
        infoPaint.setColor(Color.BLACK);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    // 洞是否透明（不透明时为白色）
    public void setHoleColorTransparent(boolean transparent) {
        holeColorTransparent = transparent;
        invalidate();
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
        invalidate();
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
        invalidate();
    }

    // 右下角的描述文字
    public void setDescription(String desc) {
        description = desc == null ? "" : desc;
        invalidate();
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
        rotationAngle = normalizeAngle(angle);
        invalidate();
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    // 块上的数值显示为百分比
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
        invalidate();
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
        highlightIndex = -1;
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
        if (data == null || data.getDataSet() == null || data.getDataSet().getYVals().isEmpty()) {
            drawNoData(canvas);
            return;
        }
        PieDataSet dataSet = data.getDataSet();
        drawLegend(canvas);
        calcCircle();
        float cx = centerX;
        float cy = centerY;
        float radius = pieRadius;
        if (radius <= 0) {
            return;
        }
        float innerRadius = drawHole ? radius * holeRadius / 100f : 0f;

        drawSlices(canvas, dataSet, cx, cy, radius, innerRadius);
        if (drawHole) {
            drawHole(canvas, cx, cy, radius, innerRadius);
        }
        drawValues(canvas, dataSet, cx, cy, radius, innerRadius);
        if (drawCenterText && centerText.length() > 0) {
            drawCenterText(canvas, cx, cy);
        }
        if (description.length() > 0) {
            infoPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - getPaddingRight() - dpToPx(5f),
                    getHeight() - getPaddingBottom() - dpToPx(5f), infoPaint);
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
        for (int i = 0; i < entries.size(); i++) {
            float sweep = Math.abs(entries.get(i).getVal()) / total * 360f;
            if (sweep > space) {
                float offsetX = 0f, offsetY = 0f;
                if (i == highlightIndex) {
                    double middle = Math.toRadians(angle + sweep / 2f);
                    offsetX = (float) Math.cos(middle) * dataSet.getSelectionShift();
                    offsetY = (float) Math.sin(middle) * dataSet.getSelectionShift();
                }
                float start = angle + space / 2f;
                float sliceSweep = sweep - space;
                outerRect.set(cx - radius + offsetX, cy - radius + offsetY, cx + radius + offsetX, cy + radius + offsetY);
                slicePath.reset();
                if (sliceSweep >= 360f) {
                    slicePath.addCircle(cx + offsetX, cy + offsetY, radius, Path.Direction.CW);
                    if (innerRadius > 0f) {
                        slicePath.addCircle(cx + offsetX, cy + offsetY, innerRadius, Path.Direction.CCW);
                    }
                } else if (innerRadius > 0f) {
                    innerRect.set(cx - innerRadius + offsetX, cy - innerRadius + offsetY,
                            cx + innerRadius + offsetX, cy + innerRadius + offsetY);
                    slicePath.arcTo(outerRect, start, sliceSweep, true);
                    slicePath.arcTo(innerRect, start + sliceSweep, -sliceSweep);
                    slicePath.close();
                } else {
                    slicePath.moveTo(cx + offsetX, cy + offsetY);
                    slicePath.arcTo(outerRect, start, sliceSweep);
                    slicePath.close();
                }
                slicePaint.setColor(dataSet.getColor(i));
                canvas.drawPath(slicePath, slicePaint);
            }
            angle += sweep;
        }
    }

    // 洞：不透明时涂白；洞外一圈半透明的白圈
    private void drawHole(Canvas canvas, float cx, float cy, float radius, float innerRadius) {
        if (!holeColorTransparent) {
            canvas.drawCircle(cx, cy, innerRadius, holePaint);
        }
        float circleRadius = radius * transparentCircleRadius / 100f;
        if (circleRadius > innerRadius) {
            float width = Math.min(circleRadius, radius) - innerRadius;
            circlePaint.setStrokeWidth(width);
            canvas.drawCircle(cx, cy, innerRadius + width / 2f, circlePaint);
        }
    }

    // 每块中间写上数值（或百分比）和它的标签，文字透明时不画
    private void drawValues(Canvas canvas, PieDataSet dataSet, float cx, float cy, float radius, float innerRadius) {
        if (Color.alpha(dataSet.getValueTextColor()) == 0) {
            return;
        }
        valuePaint.setColor(dataSet.getValueTextColor());
        List<Entry> entries = dataSet.getYVals();
        List<String> labels = data.getXVals();
        float total = dataSet.getYValueSum();
        if (total <= 0f) {
            return;
        }
        float textRadius = innerRadius > 0f ? (radius + innerRadius) / 2f : radius * 0.7f;
        float lineHeight = valuePaint.getTextSize();
        float angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            Entry entry = entries.get(i);
            float sweep = Math.abs(entry.getVal()) / total * 360f;
            if (sweep > 0f) {
                double middle = Math.toRadians(angle + sweep / 2f);
                float x = cx + (float) Math.cos(middle) * textRadius;
                float y = cy + (float) Math.sin(middle) * textRadius;
                String value = usePercentValues ? valueFormat.format(Math.abs(entry.getVal()) / total * 100f) + " %"
                        : valueFormat.format(entry.getVal());
                int xIndex = entry.getXIndex();
                String label = xIndex >= 0 && xIndex < labels.size() ? labels.get(xIndex) : null;
                if (label != null && label.length() > 0) {
                    canvas.drawText(value, x, y, valuePaint);
                    canvas.drawText(label, x, y + lineHeight, valuePaint);
                } else {
                    canvas.drawText(value, x, y + lineHeight / 2f, valuePaint);
                }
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

    // 饼在图例以上的区域里居中，四周留出选中时移出的距离
    private void calcCircle() {
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom() - legendHeight();
        pieRadius = Math.min(contentWidth, contentHeight) / 2f - data.getDataSet().getSelectionShift();
        centerX = getPaddingLeft() + contentWidth / 2f;
        centerY = getPaddingTop() + contentHeight / 2f;
    }

    // 图例占用的高度：关闭或没有标签时为0
    private float legendHeight() {
        if (!legend.isEnabled()) {
            return 0f;
        }
        for (String label : data.getXVals()) {
            if (label != null && label.length() > 0) {
                return dpToPx(8f) + dpToPx(6f) * 2f;
            }
        }
        return 0f;
    }

    // 图例：底部一行，每块一个色块和它的标签
    private void drawLegend(Canvas canvas) {
        if (legendHeight() <= 0f) {
            return;
        }
        List<Entry> entries = data.getDataSet().getYVals();
        List<String> labels = data.getXVals();
        float formSize = dpToPx(8f);
        float gap = dpToPx(6f);
        float x = getPaddingLeft() + gap;
        float top = getHeight() - getPaddingBottom() - gap - formSize;
        infoPaint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < entries.size(); i++) {
            int xIndex = entries.get(i).getXIndex();
            String label = xIndex >= 0 && xIndex < labels.size() ? labels.get(xIndex) : "";
            slicePaint.setColor(data.getDataSet().getColor(i));
            canvas.drawRect(x, top, x + formSize, top + formSize, slicePaint);
            x += formSize + gap / 2f;
            if (label != null && label.length() > 0) {
                canvas.drawText(label, x, top + formSize, infoPaint);
                x += infoPaint.measureText(label);
            }
            x += gap * 2f;
        }
    }

    private void drawNoData(Canvas canvas) {
        infoPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, infoPaint);
    }

    /**
     * 拖动旋转（允许旋转时），轻点选中或取消选中一块
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null || data.getDataSet() == null) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = x;
                touchStartY = y;
                touchStartAngle = touchAngle(x, y);
                rotationAtTouch = rotationAngle;
                isRotating = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (rotationEnabled) {
                    if (!isRotating && Math.hypot(x - touchStartX, y - touchStartY) > touchSlop) {
                        isRotating = true;
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                    if (isRotating) {
                        rotationAngle = normalizeAngle(rotationAtTouch + touchAngle(x, y) - touchStartAngle);
                        invalidate();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!isRotating && Math.hypot(x - touchStartX, y - touchStartY) <= touchSlop) {
                    int index = sliceAt(x, y);
                    highlightIndex = index == highlightIndex ? -1 : index;
                    invalidate();
                    performClick();
                }
                isRotating = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                isRotating = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    // 触摸点相对饼心的角度
    private float touchAngle(float x, float y) {
        calcCircle();
        return normalizeAngle((float) Math.toDegrees(Math.atan2(y - centerY, x - centerX)));
    }

    // 找到触摸点所在的块，不在饼上返回-1
    private int sliceAt(float x, float y) {
        PieDataSet dataSet = data.getDataSet();
        calcCircle();
        float radius = pieRadius;
        double distance = Math.hypot(x - centerX, y - centerY);
        float innerRadius = drawHole ? radius * holeRadius / 100f : 0f;
        float total = dataSet.getYValueSum();
        if (distance > radius || distance < innerRadius || total <= 0f) {
            return -1;
        }
        float angle = normalizeAngle(touchAngle(x, y) - rotationAngle);
        float sum = 0f;
        List<Entry> entries = dataSet.getYVals();
        for (int i = 0; i < entries.size(); i++) {
            sum += Math.abs(entries.get(i).getVal()) / total * 360f;
            if (angle < sum) {
                return i;
            }
        }
        return -1;
    }

    private float normalizeAngle(float angle) {
        float result = angle % 360f;
        return result < 0f ? result + 360f : result;
    }

    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
