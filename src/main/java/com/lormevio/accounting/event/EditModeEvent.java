package com.lormevio.accounting.event;

/**
 * Posted by the bill type adapter when its choice becomes "all" (selected true) or stops being "all".
 */
public class EditModeEvent {
    public final boolean selected;

    public EditModeEvent(boolean selected) {
        this.selected = selected;
    }
}
