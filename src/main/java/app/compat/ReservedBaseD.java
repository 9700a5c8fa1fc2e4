package app.compat;

public abstract class ReservedBaseD {
}
