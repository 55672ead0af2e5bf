// Stand-in for the ads SDK's initialisation callback (renamed d.b.b.a.a.x.c_2).
package d.b.b.a.a.x;

public interface c_2 {

    void a(b_2 status);
}
