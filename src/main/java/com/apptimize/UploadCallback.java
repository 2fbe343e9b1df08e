package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

class UploadCallback implements RequestCallback<JSONObject> {
	final Runtime runtime;
	final AtomicReference<RequestResult> success;
	final String urlsHash;
	UploadCallback(final Runtime runtime, AtomicReference<RequestResult> success, String urlsHash) {
		this.runtime = runtime;
		this.success = success;
		this.urlsHash = urlsHash;
	}
	@Override
	public void onSuccess(final JSONObject value, HttpURLConnection connection) {
		runtime.onRequestCompleted();
		success.set(RequestResult.SUCCESS);
		runtime.handleResponse(value, connection, this.urlsHash);
		runtime.finishRequest();
	}

	@Override
	public void onFailure(HttpURLConnection connection) {
		runtime.onRequestFailed();
		success.set(RequestResult.FAILURE);
		runtime.handleFailure(connection);
		runtime.finishRequest();
	}

	@Override
	public void onAborted() {
		runtime.onRequestCompleted();
		success.set(RequestResult.ABORTED);
		runtime.handleAborted();
		runtime.finishRequest();
	}

	@Override
	public void onSkipped() {
		runtime.onRequestCompleted();
		success.set(RequestResult.SKIPPED);
		runtime.handleSkipped();
		runtime.finishRequest();
	}
}
