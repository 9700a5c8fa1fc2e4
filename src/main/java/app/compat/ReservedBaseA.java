package app.compat;

public abstract class ReservedBaseA {
}
