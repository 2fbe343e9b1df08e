/*
 * An evaluation step exposes only the subject it was created for.
 */
package com.apptimize;

/**
 * One step of an evaluation, for a subject (the targeting context it runs in).
 */
interface Evaluation {
    String getSubject();
}
