/*
 * Source of user profile data that observers subscribe to and can ask to refresh.
 */
package com.tencent.qtcf.userprofile;

public interface UserProfileObservable {

	void addObserver(UserProfileObserver observer);

	void removeObserver(UserProfileObserver observer);

	UserProfile getUserProfile();

	void requestUpdate();
}
