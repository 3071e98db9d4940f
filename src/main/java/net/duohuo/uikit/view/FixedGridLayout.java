/*
 * ViewGroup that puts each child in a fixed-size cell, filling rows left to right and then top to
 * bottom, with blanks around the edges and gaps between cells. onMeasure forces every child to the
 * cell size and sizes itself from the row count. onLayout recomputes the column count from the
 * actual width and then positions the children. The cell width must be set, because with zero
 * onLayout places nothing. The row gap falls back to the top blank, and the column gap falls back
 * to the row gap.
 */
package net.duohuo.uikit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FixedGridLayout extends ViewGroup {
	int mCellWidth ;    
    int mCellHeight;
    
    int columns;
    int lineheight;
    
    int line;
    
    int columnSpace;

	int mtop = 0;
    int mright = 0;
    int mbottom = 0;
    int mleft = 0;

    
    public FixedGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedGridLayout(Context context) {
        super(context);
    }

    /**
     * Takes effect only at the next measure or layout pass; no relayout is requested here.
     */
    public void setColumnSpace(int columnSpace){
    	this.columnSpace = columnSpace;
    }
    
    public void setCellWidth(int px) {
        mCellWidth = px;
        requestLayout();
        invalidate();
    }
    
    public void setCellHeight(int px) {
        mCellHeight = px;
        requestLayout();
        invalidate();
    }
    
    public void setBlank(int top,int rght,int bottom,int left){
    	mtop = top;
    	mright = rght;
    	mbottom = bottom;
    	mleft = left;
    	requestLayout();
        invalidate();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        
        int cellWidthSpec = MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.EXACTLY);
        int cellHeightSpec = MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.EXACTLY);

        int count = getChildCount();
        for (int index = 0; index < count; index++) {
            final View child = getChildAt(index);
            child.measure(cellWidthSpec, cellHeightSpec);
        }

        // An unset row gap falls back to the top blank, as in onLayout.
        if(lineheight ==0){
        	// The fallback is stored in the field, so a later setBlank does not change a row gap
        	// that has already been applied.
        	lineheight = mtop;
        }

        // The width comes from an exact spec. In any other measure mode resolveSize(0, ...) gives
        // 0 here.
        int width = resolveSize(0, widthMeasureSpec);
        // the row count follows the current number of children
        if (mCellWidth > 0 && count > 0) {
            // Columns fit between the side blanks with their gaps: e.g. width 320, cell 100 and
            // gap 5 give 3 columns, so 7 children take 3 rows.
            int space = columnSpace == 0 ? lineheight : columnSpace;
            columns = (width - mleft - mright + space) / (mCellWidth + space);
            if(columns > 0){
            	line = count/columns;
            	line = line + ((count%columns)==0?0:1);
            }
        }

        // Height is the cell rows plus the gaps between rows plus the top and bottom blanks. For
        // example, 3 rows of 100 with gap 10 and blanks 8 give 300 + 20 + 16 = 336.
        setMeasuredDimension(width, resolveSize(mCellHeight*line + lineheight*(line-1) + mtop+mbottom, heightMeasureSpec));
    }

    /**
     * Like setColumnSpace, this requests no relayout.
     */
    public void setLineHeight(int height){
    	this.lineheight = height;
    }
    
    @SuppressLint("NewApi")
	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if(lineheight ==0){
        	lineheight = mtop;
        }

        
        int mCellWidth = this.mCellWidth;
        int mCellHeight = this.mCellHeight;

        if (mCellWidth == 0) {
            return;
        }

        int space = columnSpace == 0 ? lineheight : columnSpace;
        // Same column formula as onMeasure, applied to the laid-out width. It is raised to at
        // least one column so the row division below never divides by zero.
        columns = (r - l - mleft - mright + space) / (mCellWidth + space);
        if(columns<=0){
        	columns=1;
        }
        
        int childLeft = mleft;
        int childTop = mtop;

        
        int currentColumn = 0;
        int count = getChildCount();
        
        line = count/columns;
        line = line + ((count%columns)==0?0:1);

        for (int index = 0; index < count; index++) {
            final View child = getChildAt(index);

            child.layout(childLeft, childTop,
                    childLeft + mCellWidth, childTop + mCellHeight);

            // After the last column, return to the left blank and move down by one cell plus the
            // row gap.
            if (currentColumn >= (columns-1)) {
                currentColumn = 0;
                
                childLeft = mleft;
                childTop += lineheight + mCellHeight;
            } else {
				currentColumn++;
				
				// This writes the fallback into columnSpace, so after the first layout a later
				// setLineHeight no longer changes the column gap.
				if(columnSpace==0){
					columnSpace = lineheight;
				}
                childLeft += columnSpace + mCellWidth;
            }
        }
    }
    
}
