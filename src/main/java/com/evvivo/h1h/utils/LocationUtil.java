package com.evvivo.h1h.utils;

import com.evvivo.h1h.base.MyActivity;

/**
 * Adds nothing, so all behaviour comes from MyActivity.
 */
public class LocationUtil extends MyActivity {
}
