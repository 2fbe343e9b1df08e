/*
 * Holds only the ChecksumTask it belongs to, in a final field.
 */
package com.apptimize;

// The checksum check that a ProcessInfoMap (a checksum-mismatch report) describes.
final class ProcessInfoTask {
    final ChecksumTask outer;

    ProcessInfoTask(ChecksumTask outer) {
        this.outer = outer;
    }
}
