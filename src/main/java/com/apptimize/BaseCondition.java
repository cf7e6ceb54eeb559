package com.apptimize;

abstract class BaseCondition extends ValueSource {
    BaseCondition(ValueSourceAccess access) {
        super(access);
    }
}
