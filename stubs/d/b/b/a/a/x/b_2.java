// Stand-in for the ads SDK's initialisation status (renamed d.b.b.a.a.x.b_2): it carries nothing.
package d.b.b.a.a.x;

public class b_2 {
}
