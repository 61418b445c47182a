/*
 * Callbacks through which DataUpdater reports errors, updated records and up-to-date replies.
 */
package com.bravenex.apps.mustanadaty;

public interface DataUpdaterListener {

    public void OnError(String msg);
    public void OnDataUpdated(String id, int rows);
    public void OnDataUpToDate(String msg);

}
