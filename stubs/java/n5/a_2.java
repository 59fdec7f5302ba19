// Stand-in for an encoding library's encoder registry.
package n5;

public interface a_2 {
    a_2 a(Class cls, m5.d_2 encoder);
}
