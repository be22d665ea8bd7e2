/*
 * Status codes from 46000 to 46008, with a lookup from a numeric code back to its constant.
 */
package com.evlazo.android.fokusonlibrary.access.http;

public enum NetworkStatus {
    SUCCESS (46000),
    NETWORK_ERROR (46001),
    AUTH_FAILURE_ERROR (46002),
    PARSE_ERROR (46003),
    SERVER_ERROR (46004),
    TIMEOUT_ERROR (46005),
    BAD_REQUEST_ERROR(46006),
    CONFLICT(46007), 
    UNKOWN_ERROR (46008);

    final int identifier;

    private NetworkStatus(int identifier) {
        this.identifier = identifier;
    }

    /**
     * Scans all constants in order: 46006 returns BAD_REQUEST_ERROR, while an unmatched code such
     * as 46009 falls back to UNKOWN_ERROR.
     */
    public static NetworkStatus getNetworkStatusFromIdentifier(int pIdentifier) {
        NetworkStatus networkStatus = UNKOWN_ERROR;
        for (NetworkStatus statusEn: NetworkStatus.values()) {
            if (statusEn.identifier == pIdentifier) {
                networkStatus = statusEn;
                break;
            }
        }
        return networkStatus;
    }
}
