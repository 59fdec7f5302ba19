// Stand-in for an encoding library's object encoder.
package m5;

public interface d_2 extends a_2 {}
