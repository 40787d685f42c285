// Stand-in for the ad network's AdSize: no ad service is rebuilt here. Only the size that the
// app asks for is given.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
