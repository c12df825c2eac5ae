/*
 * Holds the page size that the batch fragments send with every page request.
 */
package com.quavetor.android.androidlibrary.common;

public class Constants {

    public static final int DEFAULT_PAGE_SIZE = 10;
}
