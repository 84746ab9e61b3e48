/*
 * Kind of notification to show; DEFAULT_NOTIFICATION is its only value.
 */
package com.telvozo.pos.notify;

public enum NotifyType {
    DEFAULT_NOTIFICATION
}
