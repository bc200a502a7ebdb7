// Stand-in for the AWS Mobile Analytics exception of this name: declared by getOrCreateInstance, never thrown here.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class InitializationException extends Exception {
}
