/*
 * Empty marker type taken as the delegate of the facade's login call.
 */
package com.android.client;

public interface UserCenterListener {
}
