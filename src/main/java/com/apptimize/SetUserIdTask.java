/*
 * Applies the customer user ID held by the owning task to the running SDK instance. It returns
 * early when the logger check passes, and logs a warning instead when there is no instance.
 */
package com.apptimize;

class SetUserIdTask
  extends Task {

  final SetCustomerUserTask owner;

  /**
   * Index 0 is the warning for a missing instance; index 1 is passed to the logger check.
   */
  private static final String[] logMessages = { decode(""), decode("") };

  SetUserIdTask(SetCustomerUserTask ownerTask) {
    owner = ownerTask;
  }

  // Strings are stored XOR-encoded with a repeating five-value key.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      // Index i uses key i % 5, so the sixth character reuses the first key.
      switch (i % 5) {
        case 0:
          key = 26;
          break;
        case 1:
          key = 6;
          break;
        case 2:
          key = 64;
          break;
        case 3:
          key = 17;
          break;
        default:
          key = 54;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  @Override
  public void run() {
    // Both conditions must hold for an early return; with a null logger the check is skipped.
    if ((Apptimize.logger != null) && (Apptimize.logger.shouldLog(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.sdkTag, logMessages[1]))) {
      return;
    }
    if (Apptimize.instance == null) {
      SdkLog.logWarningForced(Apptimize.sdkTag, logMessages[0]);
      return;
    }
    // The ID is read when the task runs, so it is whatever the owner holds at that moment.
    Apptimize.instance.setUserId(owner.customerUserId);
  }
}
