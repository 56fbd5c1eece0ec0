// Stand-in for the droidninja file picker library, which no registry serves.
package droidninja.filepicker.utils;

public enum Orientation {
    /**
     * The library also has PORTRAIT_ONLY and LANDSCAPE_ONLY.
     */
    UNSPECIFIED
}
