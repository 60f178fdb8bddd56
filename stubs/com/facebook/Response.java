// Stand-in for the Facebook Android SDK (old Session API): the reply to a stand-in Graph request.
package com.facebook;

public class Response {
	private final String rawResponse;

	Response(String rawResponse) {
		this.rawResponse = rawResponse;
	}

	public String getRawResponse() {
		return rawResponse;
	}
}
