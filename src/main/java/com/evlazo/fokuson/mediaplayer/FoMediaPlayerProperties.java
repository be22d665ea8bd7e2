package com.evlazo.fokuson.mediaplayer;

import java.io.Serializable;

/**
 * Class: FoMediaPlayerProperties
 * <p/>
 * Player properties
 *
 *
 */
public class FoMediaPlayerProperties implements Serializable {
    /**
     * Variables
     */
    private static final long serialVersionUID = -5495774685226315807L;
    /**
     * These fields form the serialized state under the fixed serialVersionUID. Adding a field
     * keeps older serialized data readable, but changing a field's type does not.
     */
    private String drmCasUrl;
    private int drmCasPort;
    private String drmCasId;
    /**
     * This class has no setter for the profile, so a newly constructed instance keeps AUTOMATIC.
     */
    private FoMediaPlayerStreamingProfile foMediaPlayerStreamingProfile;
    private int foMediaPlayerVideoDecoder;
    private int foMediaPlayerAudioDecoder;

    /**
     * Constructor
     */
    public FoMediaPlayerProperties() {
        // Strings start empty rather than null, so the getters return non-null values until a
        // setter is passed null.
        drmCasUrl = "";
        // Port defaults to 80, and setDrmCasPort stores any int without a range check.
        drmCasPort = 80;
        drmCasId = "";
        foMediaPlayerStreamingProfile = FoMediaPlayerStreamingProfile.AUTOMATIC;
        // Both decoder values default to 1 and are stored as plain ints with no validation in this
        // class.
        foMediaPlayerVideoDecoder = 1;
        foMediaPlayerAudioDecoder = 1;
    }

    /**
     * DrmCasUrl getter
     *
     * @return DrmCasUrl
     */
    public String getDrmCasUrl() {
        return drmCasUrl;
    }

    /**
     * DrmCasUrl setter
     *
     * @param drmCasUrl Url
     */
    public void setDrmCasUrl(final String drmCasUrl) {
        this.drmCasUrl = drmCasUrl;
    }

    /**
     * DrmCasPort getter
     *
     * @return DrmCasPort
     */
    public int getDrmCasPort() {
        return drmCasPort;
    }

    /**
     * DrmCasPort setter
     *
     * @param drmCasPort DrmCasPort
     */
    public void setDrmCasPort(final int drmCasPort) {
        this.drmCasPort = drmCasPort;
    }

    /**
     * DrmCasId getter
     *
     * @return DrmCasId
     */
    public String getDrmCasId() {
        return drmCasId;
    }

    /**
     * DrmCasId setter
     *
     * @param drmCasId DrmCasId
     */
    public void setDrmCasId(final String drmCasId) {
        this.drmCasId = drmCasId;
    }

    /**
     * FoMediaPlayerStreamingProfile getter
     *
     * @return FoMediaPlayerStreamingProfile
     */
    public FoMediaPlayerStreamingProfile getFoMediaPlayerStreamingProfile() {
        return foMediaPlayerStreamingProfile;
    }

    /**
     * FoMediaPlayerVideoDecoder getter
     *
     * @return FoMediaPlayerVideoDecoder
     */
    public int getFoMediaPlayerVideoDecoder() {
        return foMediaPlayerVideoDecoder;
    }

    /**
     * FoMediaPlayerVideoDecoder setter
     *
     * @param foMediaPlayerVideoDecoder FoMediaPlayerVideoDecoder
     */
    public void setFoMediaPlayerVideoDecoder(final int foMediaPlayerVideoDecoder) {
        this.foMediaPlayerVideoDecoder = foMediaPlayerVideoDecoder;
    }

    /**
     * FoMediaPlayerAudioDecoder getter
     *
     * @return FoMediaPlayerAudioDecoder
     */
    public int getFoMediaPlayerAudioDecoder() {
        return foMediaPlayerAudioDecoder;
    }

    /**
     * FoMediaPlayerAudioDecoder setter
     *
     * @param foMediaPlayerAudioDecoder FoMediaPlayerAudioDecoder
     */
    public void setFoMediaPlayerAudioDecoder(final int foMediaPlayerAudioDecoder) {
        this.foMediaPlayerAudioDecoder = foMediaPlayerAudioDecoder;
    }
}
