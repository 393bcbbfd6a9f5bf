// Stand-in for Google Mobile Ads' AdRequest: the stand-in sends no request anywhere, so it holds nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;

public class AdRequest {
    /** Every ad of the stand-in is a test ad. */
    public boolean isTestDevice(Context context) {
        return true;
    }

    public static class Builder {
        /** The extras (e.g. "npa") would go to the network, which the stand-in has not. */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
