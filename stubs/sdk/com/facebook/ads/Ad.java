// Stand-in for the Facebook Audience Network interface of this name.
package com.facebook.ads;

public interface Ad {
}
