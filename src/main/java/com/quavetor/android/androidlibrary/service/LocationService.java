/*
 * An empty class with no fields or methods.
 */
package com.quavetor.android.androidlibrary.service;

public class LocationService {
}
