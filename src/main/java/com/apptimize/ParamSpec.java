package com.apptimize;

// One parameter's type.
class ParamSpec<T> {
}
