package com.fenleren.vvm.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * The Class CheckableLinearLayout.
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {
    
    /**
     * Instantiates a new checkable linear layout.
     *
     * @param ctx the ctx
     */
    public CheckableLinearLayout(Context ctx) {
        super(ctx);
    }

    /**
     * Instantiates a new checkable linear layout.
     *
     * @param ctx the ctx
     * @param attrs the attrs
     */
    public CheckableLinearLayout(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    /**
     * Find checkable.
     *
     * @return the checkable
     */
    protected Checkable findCheckable() {
        // Every Checkable method goes through here. Without a checkable descendant they throw
        // IllegalStateException.
        Checkable c = findCheckable(this);
        if (c == null) {
            throw new IllegalStateException(CheckableLinearLayout.class.getSimpleName()
                    + " must have checkable child.");
        }
        return c;
    }
    
    /**
     * Find checkable.
     *
     * @param v the view group
     * @return the checkable
     */
    protected Checkable findCheckable(ViewGroup v) {
        // Searches depth-first in child order and returns the first Checkable found. A Checkable
        // child is not searched further. The search runs on every call, so changes to the children
        // are picked up.
        int cn = v.getChildCount();
        for (int i = 0; i < cn; ++i) {
            View child = v.getChildAt(i);
            if (child instanceof Checkable) {
                return (Checkable)child;
            } 
            if (child instanceof ViewGroup) {
                Checkable c = findCheckable((ViewGroup)child);
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }    
    
    /* (non-Javadoc)
     * @see android.view.View#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // View.setEnabled does not reach the children, so every descendant is enabled or disabled
        // here as well.
        setEnabled(this, enabled);
    }
    
    /**
     * Sets the enabled.
     *
     * @param v the view group
     * @param enabled the enabled
     */
    protected void setEnabled(ViewGroup v, boolean enabled) {
        int cn = v.getChildCount();
        for (int i = 0; i < cn; ++i) {
            View w = v.getChildAt(i);
            w.setEnabled(enabled);
            if (w instanceof ViewGroup) {
                setEnabled((ViewGroup)w, enabled);
            }
        }
    }

    /* (non-Javadoc)
     * @see android.widget.Checkable#isChecked()
     */
    @Override
    public boolean isChecked() {
        return findCheckable().isChecked();
    }

    /* (non-Javadoc)
     * @see android.widget.Checkable#setChecked(boolean)
     */
    @Override
    public void setChecked(boolean checked) {
        findCheckable().setChecked(checked);
    }

    /* (non-Javadoc)
     * @see android.widget.Checkable#toggle()
     */
    @Override
    public void toggle() {
        findCheckable().toggle();
    }
}
