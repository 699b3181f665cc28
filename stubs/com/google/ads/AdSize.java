/* Stand-in for the old AdMob SDK's banner sizes (see AdView). */
package com.google.ads;

public enum AdSize {
	BANNER
}
