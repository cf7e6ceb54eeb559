package com.apptimize;

class AccessMarker {
}
