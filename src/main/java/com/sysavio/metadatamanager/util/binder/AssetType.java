/*
 * Enumerates the asset kinds, each holding the display name that toString returns and that the
 * converter uses as an XML element name.
 */
package com.sysavio.metadatamanager.util.binder;

public enum AssetType {
    PACKAGE("Package"), 
    SERIES("Series"),
    TITLE("Title"), 
    AUDIO("Audio"), 
    MOVIE("Movie"), 
    PREVIEW("Preview"), 
    POSTER("Poster"), 
    ENCRYPTED("Encrypted"), 
    TRICK("Trick"), 
    BARKER("Barker"), 
    FILE("File"), 
    BOXCOVER("Boxcover"), 
    LOGICALCLIP("LogicalClip"), 
    DISPLAY("Display"), 
    MOVIESEGMENTGROUP("MovieSegmentGroup"),
    PREVIEWSEGMENTGROUP("PreviewSegmentGroup"), 
    GAME("Game"),
	SEASON("Season");

    String type;

    /**
     * Lookups go through valueOf, which matches the constant name, e.g. MOVIESEGMENTGROUP, never
     * this display text.
     */
    AssetType(final String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return type;
    }
}
