package app.featureflag;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.chromium.support_lib_boundary.FeatureFlagHolderBoundaryInterface;

public final class FeatureFlagHandler implements InvocationHandler {

  public final FeatureFlagHolderBoundaryInterface boundary;

  /**
   * Wraps an implementation of {@link FeatureFlagHolderBoundaryInterface} so that all the
   * reflective method calls passed into {@link #invoke} will be forwarded to it.
   */
  public FeatureFlagHandler(FeatureFlagHolderBoundaryInterface boundary) {
    this.boundary = boundary;
  }

  @Override
  public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    // The declaring interface is looked up again by name in the boundary's class loader, because a
    // Method resolved through the proxy's loader cannot be invoked on an object whose interface
    // was loaded by a different loader.
    ClassLoader classLoader = this.boundary.getClass().getClassLoader();
    try {
       Class<?> declaringClass = Class.forName(method.getDeclaringClass().getName(),
          /* initialize= */ true, classLoader);
      return
          declaringClass
              .getDeclaredMethod(method.getName(), method.getParameterTypes())
              // invoke will pass through our reflectively invoked method
              .invoke(this.boundary, args);
    } catch (InvocationTargetException e) {
      // Unwrap so callers see the exception thrown by the boundary itself rather than the
      // reflection wrapper.
      throw e.getTargetException();
    } catch (ReflectiveOperationException e) {
      throw new RuntimeException("Reflection failed for method " + method, e);
    }
  }
}
