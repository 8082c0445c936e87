package com.lormevio.accounting.event;

/**
 * Posted on the app bus when ad data could not be read.
 */
public class LoadFailedEvent {
}
