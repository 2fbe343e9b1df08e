package com.apptimize;

public interface Listener3 {
    void dispatchStart(Component component, Stats task);

    void dispatchEnd(Component component, Stats task);
}
