/*
 * Names fixed metadata fields, each tied to the xpath of its value. toString returns that xpath,
 * so a constant can stand wherever the path string is needed. BITRATE is the only constant whose
 * path ends in an attribute step.
 */
package com.sysavio.metadatamanager.model;

public enum FieldName {
    TYPE("/Fields/Locator/Description/Text"),
    URL("/Fields/Content/Locator/Uri"),
    NAME("/Fields/Content/Locator/Path"),
    MIME_TYPE("/Fields/Content/MIMEType"),
    RESOLUTION("/Fields/Content/Resolution"),
    WIDTH("/Fields/Content/Size/width"),
    HEIGHT("/Fields/Content/Size/height"),
    BITRATE("/Fields/Video/BitRate/@value"),
    ASPECTRATIO("/Fields/Video/AspectRatio"),
    DURATION("/Fields/Duration/Duration"),
    FILE_URL("/Fields/Locator/Uri"),
    FILE_NAME("/Fields/Locator/Path"),
    FILE_SIZE("/Fields/Size/length"),
    FILE_CHECKSUM("/Fields/Content/Checksum");
    
    String f;

    FieldName(String f) { this.f = f; }

    @Override
    public String toString() { return f; }
}
