/*
 * Plain enum of four states with no fields or methods.
 */
package com.apptimize;

enum Visibility { NONE, STARTED, FOREGROUND, BACKGROUND }
