/*
 * Turns each outcome of a JSON request into the same four steps on a Runtime: a completion or
 * failure notice, setting the shared result reference, the outcome-specific handler, then
 * finishRequest. Aborted and skipped requests are reported as completed, not failed. Only success
 * passes the response and the stored URL hash on to its handler.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

class UploadCallback implements RequestCallback<JSONObject> {
	final Runtime runtime;
	final AtomicReference<RequestResult> result;
	final String urlsHash;
	UploadCallback(final Runtime runtime, AtomicReference<RequestResult> result, String urlsHash) {
		this.runtime = runtime;
		this.result = result;
		this.urlsHash = urlsHash;
	}
	@Override
	public void onSuccess(final JSONObject value, HttpURLConnection connection) {
		runtime.onRequestCompleted();
		result.set(RequestResult.SUCCESS);
		runtime.handleResponse(value, connection, this.urlsHash);
		runtime.finishRequest();
	}

	@Override
	public void onFailure(HttpURLConnection connection) {
		runtime.onRequestFailed();
		result.set(RequestResult.FAILURE);
		runtime.handleFailure(connection);
		runtime.finishRequest();
	}

	@Override
	public void onAborted() {
		runtime.onRequestCompleted();
		result.set(RequestResult.ABORTED);
		runtime.handleAborted();
		runtime.finishRequest();
	}

	@Override
	public void onSkipped() {
		runtime.onRequestCompleted();
		result.set(RequestResult.SKIPPED);
		runtime.handleSkipped();
		runtime.finishRequest();
	}
}
