package com.ixbelor.muzikevreni;

/**
 * Posted on the bus only as a signal; it carries no data.
 */
public class PermissionRequestEvent {
    /*Dummy Event class*/
}
