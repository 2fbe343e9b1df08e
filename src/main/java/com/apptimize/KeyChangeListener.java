package com.apptimize;

import java.util.Set;

interface KeyChangeListener
{
    void onKeyUpdated(String p0);
    
    void onKeysUpdated(String p0, Set<String> p1);
}
