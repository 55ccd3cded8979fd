/*
 * Treats the whole row as one Checkable. After inflation it walks its child tree once and records
 * every view that implements Checkable; setChecked and toggle then forward to each recorded view.
 * Its own flag and selected state are kept alongside.
 */
package com.rallavio.penhub2.ui.pagelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Iterator;

public class CheckableRelativeLayout extends RelativeLayout implements
		Checkable {

	private boolean checked;
	private ArrayList checkables;

	public CheckableRelativeLayout(Context context, AttributeSet aToggleButton) {
		super(context, aToggleButton);
	}

	/**
	 * The recursion adds a Checkable ViewGroup itself and then also visits its children, so nested
	 * checkables are all collected; views added after inflation are not.
	 */
	private void addCheckableChildren(View v) {
		if (v instanceof Checkable) {
			if (checkables == null) {
				checkables = new ArrayList();
			}
			checkables.add(v);
		}
		if (v instanceof ViewGroup) {
			int n = ((ViewGroup) v).getChildCount();
			for (int i = 0; i < n; ++i) {
				addCheckableChildren(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * Collect references to all checkable children
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		int n = getChildCount();
		for (int i = 0; i < n; ++i) {
			addCheckableChildren(getChildAt(i));
		}
	}

	/**
	 * Forces every collected child to the same state, whatever each child held before.
	 */
	public void setChecked(boolean aChecked) {
        this.setSelected(aChecked);
        checked = aChecked;
		if (checkables != null) {
			for (Iterator it = checkables.iterator(); it.hasNext();) {
				((Checkable) it.next()).setChecked(aChecked);
			}
		}
	}

	/**
	 * Each child flips from its own current state, so a child that differed from this layout still
	 * differs afterwards.
	 */
	public void toggle() {
		checked = !checked;
		if (checkables != null) {
			for (Iterator it = checkables.iterator(); it.hasNext();) {
				((Checkable) it.next()).toggle();
			}
		}
	}
}
