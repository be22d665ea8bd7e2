/*
 * Gives each streaming profile a lowercase text label and turns text back into a profile by
 * comparing it, ignoring case, with every constant's label, falling back to AUTOMATIC.
 */
package com.evlazo.fokuson.mediaplayer;

/**
 * Class: FoMediaPlayerStreamingProfile
 * <p/>
 * Media player streaming profiles used for streaming over DSA
 *
 *
 */
public enum FoMediaPlayerStreamingProfile {
    AUTOMATIC("automatic"),
    LOW("low"),
    MEDIUM("medium"),
    HIGH("high");

    private String text;

    FoMediaPlayerStreamingProfile(final String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * Text that is null or matches no label yields AUTOMATIC; for example, "High" returns HIGH.
     */
    public static FoMediaPlayerStreamingProfile getStreamingProfile(final String text) {
        for (FoMediaPlayerStreamingProfile type : FoMediaPlayerStreamingProfile.values()) {
            if (type.getText().equalsIgnoreCase(text)) {
                return type;
            }
        }

        return AUTOMATIC;
    }
}
