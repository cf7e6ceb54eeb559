package com.apptimize;

public interface ValueProvider2 {
    Object getValue(String key);
}
