// Stand-in for the Odnoklassniki (OK) Android SDK: the sign-in result callbacks.
package ru.ok.android.sdk;

public interface OkTokenRequestListener {
	void onSuccess(String accessToken);

	void onError();

	void onCancel();
}
