package com.lormevio.accounting.event;

/**
 * Posted on the app bus when a reminder was added, changed or removed.
 */
public class RemindChangeEvent {
}
