package com.apptimize;

final class ValueSourceAccess {
}
