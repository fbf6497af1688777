/*
 * Callbacks through which an update download reports its start, progress and end.
 */
package com.jaldara.sdk.shell.dynamic;

public interface UpdateListener {

	void onStart();

	void onProgress(long local, long max);

	void onError();

	void onStop();

	void onComplete();
}
