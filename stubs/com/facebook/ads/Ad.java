// Stand-in for Facebook Audience Network (com.facebook.ads), which is not served here: an ad unit.
package com.facebook.ads;

public interface Ad {
}
