// Stand-in for a library's value type, held by the app's configs.
package U3;

public final class h6_2 {}
