package com.midevia.barcodescanner;

// Holds the current scan mode.
public class ScanModeHolder
{
    /**
     * Starts as "" until some code assigns a mode.
     */
    public static String scanMode = "";
}
