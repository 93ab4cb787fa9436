/*
 * A grid view that sizes itself to hold all of its rows instead of scrolling them. onMeasure
 * measures under an AT_MOST cap equal to the largest size a measure spec can hold, then writes the
 * resulting height into the layout params.
 */
package com.lorvarex.parent.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class StaticGridView extends GridView {
    public StaticGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public StaticGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StaticGridView(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with an unbounded height so all rows are laid out, e.g. inside a ScrollView
        int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
        // Relies on the grid already having layout params, which a parent assigns when the view is
        // added to it.
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        layoutParams.height = this.getMeasuredHeight();
    }

}
