package app.compat;

public abstract class ReservedBaseC {
}
