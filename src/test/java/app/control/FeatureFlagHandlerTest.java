/*
 * Checks that FeatureFlagHandler, as a dynamic proxy's handler, passes getSupportedFeatures
 * through to the boundary it wraps and lets the boundary's exception come out unchanged.
 */
package app.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import app.featureflag.FeatureFlagHandler;

import java.lang.reflect.Proxy;

import org.chromium.support_lib_boundary.FeatureFlagHolderBoundaryInterface;
import org.junit.Test;

public class FeatureFlagHandlerTest {
    @Test
    public void forwardsToTheBoundaryAndRethrowsItsException() {
        IllegalStateException failure = new IllegalStateException("boundary");
        String[][] features = {{"A", "B"}};
        // The one-element array lets the test switch the lambda from returning features to
        // throwing, by setting its slot to null.
        FeatureFlagHolderBoundaryInterface boundary = () -> {
            if (features[0] == null) {
                throw failure;
            }
            return features[0];
        };
        FeatureFlagHolderBoundaryInterface proxy = (FeatureFlagHolderBoundaryInterface) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {FeatureFlagHolderBoundaryInterface.class},
                new FeatureFlagHandler(boundary));
        assertArrayEquals(new String[] {"A", "B"}, proxy.getSupportedFeatures());
        features[0] = null;
        // assertSame checks that it is the very same exception object, not a wrapper around it.
        assertSame(failure, assertThrows(IllegalStateException.class, proxy::getSupportedFeatures));
    }
}
