// Stand-in for Play services' OnFailureListener (obfuscated r0.c_2).
package r0;

public interface c_2 {
    void d(Exception e);
}
