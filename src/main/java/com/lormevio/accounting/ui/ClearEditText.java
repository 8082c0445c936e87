/*
 * Adds a clear button to a text field by putting an icon in the field's right compound-drawable
 * slot. Every text change and every focus change reruns updateClearIcon, which decides whether the
 * icon shows. onTouchEvent then reads that same slot, so a release inside the icon's strip counts
 * as a tap only while the icon is visible. The tap empties the text, which fires onTextChanged
 * again and hides the icon.
 */
package com.lormevio.accounting.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * An EditText showing a clear icon at its end while it has focus and text; a tap on the icon empties it.
 */
public class ClearEditText extends AppCompatEditText {

    private final Drawable clearIcon;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearIcon = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        // The icon is a square 1.5 times the text size, so 16px text gives a 24px icon.
        int size = (int) (getTextSize() * 1.5f);
        clearIcon.setBounds(0, 0, size, size);
    }

    private void updateClearIcon() {
        // Called from the super constructor too, before clearIcon is set.
        boolean show = clearIcon != null && hasFocus() && length() > 0;
        // Passing null for the left, top and bottom slots also clears any drawables the layout put
        // there.
        setCompoundDrawables(null, null, show ? clearIcon : null, null);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 is the right-hand drawable. A release counts from the icon's left edge
        // rightwards: with width 300, right padding 10 and a 24px icon, any x of 266 or more hits.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearIcon.getBounds().width()) {
            // Returning true consumes the release, so super never handles it.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
