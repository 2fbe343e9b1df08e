/*
 * Reports developer mode in two ways: isDeveloperMode queries Diagnostics on every call, and
 * mightBeDeveloperMode returns a hint fixed at construction.
 */
package com.apptimize;

final class DeveloperModeCheck implements DeveloperModeSource
{
    final boolean mightBeDeveloperMode;
    
    DeveloperModeCheck(final boolean mightBeDeveloperMode) {
        this.mightBeDeveloperMode = mightBeDeveloperMode;
    }
    
    @Override
    public boolean isDeveloperMode() {
        // The stored flag is ignored here, so the two methods can disagree.
        return Diagnostics.isDeveloperModeEnabled();
    }
    
    @Override
    public boolean mightBeDeveloperMode() {
        return this.mightBeDeveloperMode;
    }
}
