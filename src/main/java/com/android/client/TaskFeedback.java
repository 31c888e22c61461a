/*
 * Empty marker type taken by the facade's recording and sharing calls.
 */
package com.android.client;

public interface TaskFeedback {
}
