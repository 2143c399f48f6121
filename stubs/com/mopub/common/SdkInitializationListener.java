/* Stand-in for MoPub's initialisation listener (see MoPub in stubs/). */
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
