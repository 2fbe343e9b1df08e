package com.apptimize;

public enum Origin implements Options {
    DEFAULT
}
