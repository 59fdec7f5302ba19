// Stand-in for an encoding library's object encoder context.
package m5;

public interface e_2 {}
