// Stand-in for the Facebook Android SDK (old Session API): the states a stand-in Session passes.
package com.facebook;

public enum SessionState {
	CREATED,
	OPENING,
	OPENED,
	CLOSED_LOGIN_FAILED,
	CLOSED
}
