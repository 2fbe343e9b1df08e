/*
 * Forwards three lifecycle callbacks to a delegate only while the kill switch is absent or
 * disabled. After each forwarded call it checks again and signals GateEvents if the switch became
 * enabled during that call.
 */
package com.apptimize;

import android.app.Activity;

class GatedActivityListener implements AppLifecycleListener
{
    private final KillSwitch killSwitch;
    private final AppLifecycleListener delegate;

    public GatedActivityListener(final KillSwitch killSwitch, final AppLifecycleListener delegate)
    {
        this.killSwitch = killSwitch;
        this.delegate = delegate;
    }

    @Override
    public void onBackgrounded()
    {
        // A null kill switch never gates, so every callback reaches the delegate.
        if (killSwitch != null && killSwitch.isEnabled())
        {
            return;
        }

        delegate.onBackgrounded();

        // This second check catches a switch enabled by the delegate call itself; if the switch
        // was already on, the early return above means no gate event fires.
        if (killSwitch != null && killSwitch.isEnabled())
        {
            GateEvents.onGateEngaged();
        }
    }

    @Override
    public void onActivityStarted(final Activity activity)
    {
        if (killSwitch != null && killSwitch.isEnabled())
        {
            return;
        }

        delegate.onActivityStarted(activity);

        if (killSwitch != null && killSwitch.isEnabled())
        {
            GateEvents.onGateEngaged();
        }
    }

    @Override
    public void onActivityResumed(final Activity activity)
    {
        if (killSwitch != null && killSwitch.isEnabled())
        {
            return;
        }

        delegate.onActivityResumed(activity);

        if (killSwitch != null && killSwitch.isEnabled())
        {
            GateEvents.onGateEngaged();
        }
    }
}
