/*
 * Two constants, START and END; the enum has no fields or methods.
 */
package com.apptimize;

enum DispatchMode {
    START,
    END
}
