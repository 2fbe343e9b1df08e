package com.apptimize;

public enum Status implements Observer {
    DEFAULT
}
