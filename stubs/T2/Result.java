// Stand-in for the Flutter engine's reply type of a method call.
package T2;

public interface Result {
}
