/*
 * Two answers: a definite developer-mode check and a weaker might-be check.
 */
package com.apptimize;

interface DeveloperModeSource {
    boolean isDeveloperMode();

    boolean mightBeDeveloperMode();
}
