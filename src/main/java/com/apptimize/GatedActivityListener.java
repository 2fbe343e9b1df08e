package com.apptimize;

import android.app.Activity;

class GatedActivityListener implements LifecycleCallback
{
    private final ConfigCache config;
    private final LifecycleCallback delegate;

    public GatedActivityListener(final ConfigCache config, final LifecycleCallback delegate)
    {
        this.config = config;
        this.delegate = delegate;
    }

    @Override
    public void onApplicationEvent()
    {
        if (config != null && config.isEnabled())
        {
            return;
        }

        delegate.onApplicationEvent();

        if (config != null && config.isEnabled())
        {
            GateEvents.onGateEngaged();
        }
    }

    @Override
    public void onActivityEntered(final Activity activity)
    {
        if (config != null && config.isEnabled())
        {
            return;
        }

        delegate.onActivityEntered(activity);

        if (config != null && config.isEnabled())
        {
            GateEvents.onGateEngaged();
        }
    }

    @Override
    public void onActivityLeft(final Activity activity)
    {
        if (config != null && config.isEnabled())
        {
            return;
        }

        delegate.onActivityLeft(activity);

        if (config != null && config.isEnabled())
        {
            GateEvents.onGateEngaged();
        }
    }
}
