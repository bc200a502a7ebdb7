// Stand-in for the Play services exception of this name: thrown when Play services are missing (always, here).
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available (" + errorCode + ")");
        this.errorCode = errorCode;
    }
}
