/*
 * A DrawerLayout with its own measuring pass, so drawers can be made narrower by a configurable
 * right-edge offset. onMeasure demands exact width and height, takes them as its own size, then
 * measures each visible child. The tag filter list container and gravity-less content views fill
 * the layout minus margins. Left or right drawers get the width less margins and
 * rightMarginOffset, and any other child throws. setRightMargine sets the offset from a dimension
 * resource.
 */
package com.rallavio.penhub2.ui.main;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.rallavio.penhub2.R;

public class PenhubMenuDrawerLayout extends DrawerLayout{
	
	/**
	 * Pixels kept free beside each drawer; 0 until setRightMargine is called, and read only during
	 * measuring.
	 */
	private int rightMarginOffset = 0;
	
	public PenhubMenuDrawerLayout(Context context) {
		super(context);
	}

	public PenhubMenuDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PenhubMenuDrawerLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * LEFT is tested before RIGHT; any other value comes back as hex, for example Gravity.TOP
	 * (0x30) gives "30".
	 */
	static String gravityName(int gravity) {
        if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
            return "LEFT";
        }
        if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
            return "RIGHT";
        }
        return Integer.toHexString(gravity);
    }
    /**
     * Resolves relative START/END gravity to LEFT/RIGHT using the view's layout direction.
     */
    int getViewAbsoluteGravity(View drawerView) {
        final LayoutParams lp = ((LayoutParams) drawerView.getLayoutParams());
        return Gravity.getAbsoluteGravity(lp.gravity, drawerView.getLayoutDirection());
    }
    /**
     * A child counts as content only when its gravity is exactly NO_GRAVITY.
     */
    public boolean isContentView(View child) {
        return ((LayoutParams) child.getLayoutParams()).gravity == Gravity.NO_GRAVITY;
    }
	
	/**
	 * Drawer test uses absolute gravity, so START and END drawers also qualify.
	 */
	boolean isDrawerView(View child) {
		final int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
		final int absGrav = Gravity.getAbsoluteGravity(gravity, child.getLayoutDirection());
		return (absGrav & (Gravity.LEFT | Gravity.RIGHT)) != 0;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // A wrap_content or unspecified parent size is rejected, since content children are sized
        // from widthSize and heightSize.
        if (widthMode != MeasureSpec.EXACTLY || heightMode != MeasureSpec.EXACTLY) {
            throw new IllegalArgumentException(
                    "DrawerLayout must be measured with MeasureSpec.EXACTLY.");
        }
        setMeasuredDimension(widthSize, heightSize);
        
        int foundDrawers = 0;
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);

            // GONE children are neither measured nor counted as drawers.
            if (child.getVisibility() == GONE) {
                continue;
            }

            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            
            // Checked by id before the gravity tests, so this container fills the layout even if
            // its gravity would mark it as a drawer, and it is never added to foundDrawers.
            if(child.getId() == R.id.tag_filter_list_container)
            {
            	int contentWidthSpec = MeasureSpec.makeMeasureSpec(
                        widthSize - lp.leftMargin - lp.rightMargin, MeasureSpec.EXACTLY);
                int contentHeightSpec = MeasureSpec.makeMeasureSpec(
                        heightSize - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY);
                child.measure(contentWidthSpec, contentHeightSpec);
            }
            else if (isContentView(child)) {
                // Content views get measured at exactly the layout's size.
                final int contentWidthSpec = MeasureSpec.makeMeasureSpec(
                        widthSize - lp.leftMargin - lp.rightMargin, MeasureSpec.EXACTLY);
                final int contentHeightSpec = MeasureSpec.makeMeasureSpec(
                        heightSize - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY);
                child.measure(contentWidthSpec, contentHeightSpec);
            }else if (isDrawerView(child)) {
                final int childGravity =
                        getViewAbsoluteGravity(child) & Gravity.FILL_HORIZONTAL;
                // foundDrawers collects the horizontal gravity bits of drawers seen so far; a
                // drawer whose bits overlap them throws.
                if ((foundDrawers & childGravity) != 0) {
                    throw new IllegalStateException("Child drawer has absolute gravity " +
                            gravityName(childGravity) + " but this already has a " +
                                    "drawer view along that edge");
                }
                foundDrawers |= childGravity;

                // Drawers leave the configured right margin free.
                final int drawerWidthSpec = getChildMeasureSpec(widthMeasureSpec,
                        rightMarginOffset + lp.leftMargin + lp.rightMargin,
                        lp.width);
                
                // With widthSize 1080, rightMarginOffset 120, zero margins and match_parent width,
                // the width spec above is EXACTLY 960; the height spec subtracts only the vertical
                // margins.
                final int drawerHeightSpec = getChildMeasureSpec(heightMeasureSpec,
                        lp.topMargin + lp.bottomMargin,
                        lp.height);
                
            	child.measure(drawerWidthSpec, drawerHeightSpec);
            	
            	
            	
            } else {
                // Reached by children with neither NO_GRAVITY nor a horizontal gravity, such as
                // TOP alone.
                throw new IllegalStateException("Child " + child + " at index " + i +
                        " does not have a valid layout_gravity - must be Gravity.LEFT, " +
                        "Gravity.RIGHT or Gravity.NO_GRAVITY");
            }
        }
	}

	/**
	 * Expects a dimension resource id, converted to whole pixels; the new offset applies on the
	 * next measure pass.
	 */
	public void setRightMargine(int id) {
		rightMarginOffset = getResources().getDimensionPixelOffset(id);
	}
	

	
}
