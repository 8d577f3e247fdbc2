// Stand-in for the Flutter engine's activity binding type.
package Q2;

public interface ActivityPluginBinding {
}
