/*
 * Stand-in for Google Play services (com.google.android.gms): the real library needs its host app
 * on the device and a map renderer, which cannot run here. Plain code, only what the app calls.
 */
package com.google.android.gms.common;

/**
 * Outcome of a failed connection. The stand-in's connection does not fail, so none is ever made.
 */
public class ConnectionResult {
}
