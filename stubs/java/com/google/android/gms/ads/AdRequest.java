// Stand-in for the unserved Google Mobile Ads library: an ad request (there is no ad network here).
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
