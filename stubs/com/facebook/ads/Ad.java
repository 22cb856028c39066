// Stand-in for the Facebook Audience Network SDK: the ad passed to the listeners.
package com.facebook.ads;

public interface Ad {
}
