package com.lormevio.accounting.event;

/**
 * Posted on the app bus when a service page is shown.
 */
public class PageRefreshEvent {
}
