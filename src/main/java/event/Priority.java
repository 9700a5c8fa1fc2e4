package event;

public enum Priority {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
