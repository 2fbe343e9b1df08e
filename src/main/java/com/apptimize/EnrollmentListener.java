/*
 * Told when a variant is enrolled, and when it is unenrolled, with the reason.
 */
package com.apptimize;

interface EnrollmentListener {
    void onEnrolled(Variant variant);

    void onUnenrolled(Variant variant, Apptimize.UnenrollmentReason reason);
}
