/* Stand-in for the ad service's ad request: see AdView. It carries nothing. */
package com.google.ads;

public class AdRequest {
}
