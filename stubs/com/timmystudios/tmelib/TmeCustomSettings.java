// Stand-in for the maker's settings library (tmelib), which no registry serves: see README.
package com.timmystudios.tmelib;

/**
 * Stand-in for the maker's settings library: the base class of the app's custom settings, which
 * Gson fills from the settings document.
 */
public class TmeCustomSettings {
}
