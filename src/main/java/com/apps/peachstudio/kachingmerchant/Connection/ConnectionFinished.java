/*
 * Callback through which request tasks hand their Resp back when they complete.
 */
package com.apps.peachstudio.kachingmerchant.Connection;

public interface ConnectionFinished {
    void finished(Resp i);
}
