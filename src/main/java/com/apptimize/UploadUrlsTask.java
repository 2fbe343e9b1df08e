/*
 * Requests each URL in turn through the API client, logging it and marking a request in flight
 * first. Each request gets an UploadCallback with a result holder that starts as FAILURE. The loop
 * moves to the next URL only while that holder still reads FAILURE after the request call returns.
 */
package com.apptimize;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

class UploadUrlsTask
  extends Task {

  final List urls;
  final ApiClient apiClient;
  final String urlsHash;
  final Runtime owner;

  /**
   * Decoded once; each URL is appended to it for the verbose log.
   */
  private static final String logPrefix = decode("");

  UploadUrlsTask(Runtime runtime, List urls, ApiClient client, String urlsHash) {
    owner = runtime;
    this.urls = urls;
    apiClient = client;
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
          key = 74;
          break;
        case 1:
          key = 14;
          break;
        case 2:
          key = 35;
          break;
        case 3:
          key = 35;
          break;
        default:
          key = 71;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  @Override
  public void run() {
    int skip = BaseNode.skip;
    for (String url : (List<String>)urls)
    {
      SdkLog.logVerboseForced(Runtime.TAG, logPrefix + url);

      // Marked before each request, so every attempted URL counts as in flight.
      owner.markRequestInFlight();

      // Starts as FAILURE, so if no result is set by the time request returns, the attempt counts
      // as a failure and the next URL is tried.
      AtomicReference<RequestResult> result = new AtomicReference<>(RequestResult.FAILURE);
      apiClient.request(url, "", new UploadCallback(owner, result, urlsHash));

      // A non-FAILURE result stops the loop; a nonzero BaseNode.skip stops it after the first URL.
      if (result.get() != RequestResult.FAILURE || skip != 0) {
        break;
      }
    }
  }
}
