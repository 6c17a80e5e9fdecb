// Plain stand-in for the ad service's SDK, which is not rebuilt here.
package com.facebook.ads;

/**
 * No error code or message here, unlike the SDK's AdError.
 */
public class AdError {
}
