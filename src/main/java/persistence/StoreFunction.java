package persistence;

// A step run against a database or a cursor.
public interface StoreFunction {
    Object processDatabase(Object parentObject);
}
