// Stand-in for Play services' OnSuccessListener (obfuscated r0.d_2); gets the task's result.
package r0;

public interface d_2 {
    void h(Object result);
}
