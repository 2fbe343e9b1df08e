package com.apptimize;

import android.app.Activity;

class GatedActivityListener implements AppLifecycleListener
{
    private final ConfigCache config;
    private final AppLifecycleListener delegate;

    public GatedActivityListener(final ConfigCache config, final AppLifecycleListener delegate)
    {
        this.config = config;
        this.delegate = delegate;
    }

    @Override
    public void onBackgrounded()
    {
        if (config != null && config.isEnabled())
        {
            return;
        }

        delegate.onBackgrounded();

        if (config != null && config.isEnabled())
        {
            GateEvents.onGateEngaged();
        }
    }

    @Override
    public void onActivityStarted(final Activity activity)
    {
        if (config != null && config.isEnabled())
        {
            return;
        }

        delegate.onActivityStarted(activity);

        if (config != null && config.isEnabled())
        {
            GateEvents.onGateEngaged();
        }
    }

    @Override
    public void onActivityResumed(final Activity activity)
    {
        if (config != null && config.isEnabled())
        {
            return;
        }

        delegate.onActivityResumed(activity);

        if (config != null && config.isEnabled())
        {
            GateEvents.onGateEngaged();
        }
    }
}
