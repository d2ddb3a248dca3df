/*
 * UI-thread hooks run before and after a background task.
 */
package com.melrerex.music;

interface TaskCallback {
    void preExecute();

    void postExecute(Object object);
}
