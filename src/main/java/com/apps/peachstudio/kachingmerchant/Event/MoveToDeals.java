/*
 * Empty event type that ChangePassword posts on the default EventBus after a successful update.
 */
package com.apps.peachstudio.kachingmerchant.Event;

public class MoveToDeals {
    public MoveToDeals() {
    }
}
