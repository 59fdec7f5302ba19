// Stand-in for a library's encoded value type (the registry's root message).
package U3;

public class j6 {}
