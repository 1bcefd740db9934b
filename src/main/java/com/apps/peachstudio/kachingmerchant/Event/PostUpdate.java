/*
 * Empty event type with no fields, so subscribers tell it apart only by its class.
 */
package com.apps.peachstudio.kachingmerchant.Event;

public class PostUpdate {
    public PostUpdate() {
    }
}
