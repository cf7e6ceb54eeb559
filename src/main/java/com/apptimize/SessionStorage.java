package com.apptimize;

import java.io.IOException;

abstract class SessionStorage {
    public abstract void begin() throws IOException;

    public abstract void end() throws IOException;
}
