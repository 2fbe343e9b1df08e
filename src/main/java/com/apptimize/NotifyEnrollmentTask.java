/*
 * Tells one enrollment listener about a test, after recording a breadcrumb event. The constructor
 * holds the data store, listener and test info so the notice can be posted and delivered later.
 */
package com.apptimize;

class NotifyEnrollmentTask
  extends Task
{
  final Apptimize.OnTestEnrollmentChangedListener listener;
  final ApptimizeTestInfo testInfo;
  final DataStore owner;
  /**
   * Decoded once at class load and passed to the breadcrumb recorder on every run.
   */
  private static final String eventName = decode("");

  NotifyEnrollmentTask(DataStore dataStore, Apptimize.OnTestEnrollmentChangedListener listener, ApptimizeTestInfo testInfo)
  {
    owner = dataStore;
    this.listener = listener;
    this.testInfo = testInfo;
  }

  // Strings are stored XOR-encoded with a repeating five-value key.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      // Same scheme as the other tasks but with its own five keys; index i uses key i % 5, so
      // index 5 reuses the first.
      switch (i % 5) {
        case 0:
          key = 27;
          break;
        case 1:
          key = 56;
          break;
        case 2:
          key = 42;
          break;
        case 3:
          key = 55;
          break;
        default:
          key = 47;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  @Override
  public void run() {
    // Recorded before the listener call, so the breadcrumb exists even if the listener throws.
    MainThreadBreadcrumbs.record(eventName);

    listener.onEnrolledInTest(testInfo);
  }
}
