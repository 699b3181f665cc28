/* Stand-in for the old AdMob SDK's ad request (see AdView). */
package com.google.ads;

/**
 * Carries nothing here; the SDK's request holds options such as test devices.
 */
public class AdRequest {
}
