/*
 * setZoom stores one of these as lastEvent with every zoom change.
 */
package app.encoders;

/**
 * Why the scanner's zoom changed.
 */
public enum ZoomEvent {
    SCANNER_AUTO_ZOOM,
    SCANNER_AUTO_ZOOM_AUTO_RESET
}
