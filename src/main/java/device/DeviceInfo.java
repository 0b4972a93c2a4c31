/*
 * An immutable holder that DeviceInfoCollector fills and DeviceTagsCallback reads to tag error
 * reports.
 */
package device;

/**
 * The app and device facts collected once at start.
 */
public final class DeviceInfo {
    /**
     * versionName and versionCode are shown together in the app_version tag as "name (code)".
     */
    public final String versionName;
    public final int versionCode;
    /**
     * The release string and the API level are shown together in the android tag as "release (API
     * level)".
     */
    public final String androidRelease;
    public final int apiLevel;
    public final String manufacturer;
    public final String model;

    public DeviceInfo(String versionName, int versionCode, String androidRelease, int apiLevel,
                      String manufacturer, String model) {
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.androidRelease = androidRelease;
        this.apiLevel = apiLevel;
        this.manufacturer = manufacturer;
        this.model = model;
    }
}
