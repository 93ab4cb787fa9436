// Stand-in for the de.blox:treeview library (not served here): the view that shows the family tree.
package de.blox.treeview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows the adapter's root node centred on top and its children side by side in one row,
 * levelSeparation pixels below, joined to the root by lines. Every node keeps its own size
 * within its share of the width.
 */
public class TreeView extends ViewGroup {

    private BaseTreeAdapter<?> mAdapter;
    private final Paint mLinePaint = new Paint();
    private int mLevelSeparation;
    private final int mSiblingSeparation;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            addNodeViews();
        }
    };

    public TreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSiblingSeparation = (int) (16 * context.getResources().getDisplayMetrics().density);
        mLevelSeparation = mSiblingSeparation * 3;
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(2);
    }

    public void setAdapter(BaseTreeAdapter<?> adapter) {
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mObserver);
        addNodeViews();
    }

    public void setLineThickness(int thickness) {
        mLinePaint.setStrokeWidth(thickness);
        invalidate();
    }

    public void setLineColor(int color) {
        mLinePaint.setColor(color);
        invalidate();
    }

    /**
     * Nodes always keep their own size here, which is what false asks for.
     */
    public void setUseMaxSize(boolean useMaxSize) {
    }

    public void setLevelSeparation(int levelSeparation) {
        mLevelSeparation = levelSeparation;
        requestLayout();
    }

    private void addNodeViews() {
        removeAllViews();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            addView(mAdapter.getView(i, null, this));
        }
    }

    /**
     * With a bounded width, the root may take all of it and each child an equal share of the row,
     * so that a level is laid out within the width.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int inner = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int children = Math.max(1, getChildCount() - 1);
        int share = (inner - (children - 1) * mSiblingSeparation) / children;
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int rowWidth = 0, rowHeight = 0, rootWidth = 0, rootHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(bounded ? MeasureSpec.makeMeasureSpec(Math.max(0, i == 0 ? inner : share), MeasureSpec.AT_MOST)
                    : unspecified, unspecified);
            if (i == 0) {
                rootWidth = child.getMeasuredWidth();
                rootHeight = child.getMeasuredHeight();
            } else {
                rowWidth += child.getMeasuredWidth() + (i > 1 ? mSiblingSeparation : 0);
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            }
        }
        int width = Math.max(rootWidth, rowWidth) + getPaddingLeft() + getPaddingRight();
        int height = rootHeight + (getChildCount() > 1 ? mLevelSeparation + rowHeight : 0)
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) {
            return;
        }
        int left = getPaddingLeft();
        int inner = getWidth() - left - getPaddingRight();
        View root = getChildAt(0);
        int rootLeft = left + (inner - root.getMeasuredWidth()) / 2;
        int top = getPaddingTop();
        root.layout(rootLeft, top, rootLeft + root.getMeasuredWidth(), top + root.getMeasuredHeight());

        int rowWidth = 0;
        for (int i = 1; i < getChildCount(); i++) {
            rowWidth += getChildAt(i).getMeasuredWidth() + (i > 1 ? mSiblingSeparation : 0);
        }
        int x = left + Math.max(0, (inner - rowWidth) / 2);
        int rowTop = root.getBottom() + mLevelSeparation;
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, rowTop, x + child.getMeasuredWidth(), rowTop + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + mSiblingSeparation;
        }
    }

    /**
     * Draws a line down from the root, one across above the row and one down to each child.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (getChildCount() > 1) {
            View root = getChildAt(0);
            View first = getChildAt(1);
            View last = getChildAt(getChildCount() - 1);
            float rootX = (root.getLeft() + root.getRight()) / 2f;
            float middleY = root.getBottom() + mLevelSeparation / 2f;
            canvas.drawLine(rootX, root.getBottom(), rootX, middleY, mLinePaint);
            canvas.drawLine(Math.min(rootX, (first.getLeft() + first.getRight()) / 2f), middleY,
                    Math.max(rootX, (last.getLeft() + last.getRight()) / 2f), middleY, mLinePaint);
            for (int i = 1; i < getChildCount(); i++) {
                View child = getChildAt(i);
                float childX = (child.getLeft() + child.getRight()) / 2f;
                canvas.drawLine(childX, middleY, childX, child.getTop(), mLinePaint);
            }
        }
        super.dispatchDraw(canvas);
    }
}
