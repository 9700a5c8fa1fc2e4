// Stand-in for Play services' OnCompleteListener (obfuscated r0.b): runs once the task is done, whatever the outcome.
package r0;

public interface b {
    void c(j_2 task);
}
