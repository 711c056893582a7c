// Stand-in for the maker's settings library (tmelib), which no registry serves: see README.
package com.timmystudios.tmelib;

import android.app.Application;

/**
 * Stand-in for the maker's settings library (TmeLib), which no registry serves. It keeps the
 * custom settings class that the app registers; TmeAppCompatActivity reads the settings with it.
 * The other settings name the app to the maker's service, which can't be had here.
 */
public class TmeLib {

    /**
     * System property holding the URL (file: or http: on this machine) of the settings document.
     */
    public static final String SETTINGS_URL_PROPERTY = "tmelib.settings";

    private static Config config;

    public static void initialize(Application application, Config config) {
        TmeLib.config = config;
    }

    static Class<? extends TmeCustomSettings> getCustomSettingsClass() {
        return config == null ? TmeCustomSettings.class : config.customSettingsClass;
    }

    public static class Config {
        private final Class<? extends TmeCustomSettings> customSettingsClass;

        private Config(Class<? extends TmeCustomSettings> customSettingsClass) {
            this.customSettingsClass = customSettingsClass;
        }
    }

    public static class ConfigBuilder {
        private Class<? extends TmeCustomSettings> customSettingsClass = TmeCustomSettings.class;

        public ConfigBuilder setBuildVersion(int buildVersion) {
            return this;
        }

        public ConfigBuilder setCustomSettingsClass(Class<? extends TmeCustomSettings> customSettingsClass) {
            this.customSettingsClass = customSettingsClass;
            return this;
        }

        public ConfigBuilder setExportId(int exportId) {
            return this;
        }

        public ConfigBuilder setThemeId(int themeId) {
            return this;
        }

        public ConfigBuilder setStore(String store) {
            return this;
        }

        public ConfigBuilder setPlatform(String platform) {
            return this;
        }

        public ConfigBuilder setProjectIdentifier(String projectIdentifier) {
            return this;
        }

        public Config build() {
            return new Config(customSettingsClass);
        }
    }
}
