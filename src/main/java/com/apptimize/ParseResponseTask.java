/*
 * Handles a server response. A response handler on the runtime may consume it first and finish the
 * runtime. Otherwise the JSON is parsed into metadata and applied to the data store together with
 * the URL hash and a header value from the connection. Parse and SDK errors are logged, not
 * rethrown.
 */
package com.apptimize;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

 class ParseResponseTask
  extends Task
{
  final String urlsHash;
  final HttpURLConnection httpURLConnection;
  final JSONObject response;
  final Runtime owner;

  /**
   * Four decoded texts: indexes 0 and 1 are error log messages, index 2 is the header name read
   * from the connection, and index 3 is a debug log message.
   */
  private static final String[] texts = { decode(""), decode(""), decode(""), decode("") };

   ParseResponseTask(Runtime runtime, JSONObject response, HttpURLConnection httpURLConnection, String urlsHash)
  {
    owner = runtime;
    this.response = response;
    this.httpURLConnection = httpURLConnection;
    this.urlsHash = urlsHash;
  }

  // Strings are stored XOR-encoded with a repeating five-value key.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      // Index i uses key i % 5.
      switch (i % 5) {
        case 0:
          key = 102;
          break;
        case 1:
          key = 121;
          break;
        case 2:
          key = 19;
          break;
        case 3:
          key = 123;
          break;
        default:
          key = 44;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

   @Override
   public void run() {
    try {
      // A handler that is set sees the response first; if it reports done, the runtime finishes
      // and no metadata is parsed or applied.
      if (owner.responseHandler != null) {
        owner.responseHandler.handle(response);
        if (owner.responseHandler.isDone()) {
          owner.finish(false);
          return;
        }
      }
      Metadata metadata = Metadata.parse(response, owner.config);
      // HttpURLConnection returns null for a header that is absent, and that null is passed on to
      // apply.
      String headerValue = httpURLConnection.getHeaderField(texts[2]);
      SdkLog.logDebugLocal(Runtime.TAG, texts[3]);
      // A ParseResponseCallback wrapping this task is handed to apply so the runtime can be
      // reached afterwards.
      owner.dataStore.apply(metadata, urlsHash, headerValue, new ParseResponseCallback(this));
    }
    catch (JSONException localJSONException) {
      SdkLog.logErrorThrowable(Runtime.TAG, texts[0], localJSONException);
    }
    catch (ApptimizeException apptimizeException) {
      SdkLog.logErrorThrowable(Runtime.TAG, texts[1], apptimizeException);
    }
  }
}
