package com.apptimize;

interface EventStoreScope {
    StateReporter open();
}
