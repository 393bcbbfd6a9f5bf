// Stand-in for AndroidX core's view property animator (s_2), the value type of n0.p.a.
package n0;

public class s_2 {
}
