package app.compat;

public abstract class ReservedBaseB {
}
