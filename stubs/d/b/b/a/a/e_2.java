// Stand-in for the ads SDK's ad request (renamed d.b.b.a.a.e_2) and its builder e_2.a: it carries
// nothing, as no ad is ever loaded here.
package d.b.b.a.a;

public class e_2 {

    public static class a {
    }

    public e_2(a builder) {
    }
}
