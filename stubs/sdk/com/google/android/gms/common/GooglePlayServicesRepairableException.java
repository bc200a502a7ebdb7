// Stand-in for the Play services exception of this name: declared by the stand-ins, never thrown here.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
