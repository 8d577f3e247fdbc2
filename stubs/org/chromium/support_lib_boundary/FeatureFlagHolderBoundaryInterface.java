// Stand-in for the WebView support library's boundary interface that FeatureFlagHandler forwards to.
package org.chromium.support_lib_boundary;

public interface FeatureFlagHolderBoundaryInterface {
    String[] getSupportedFeatures();
}
