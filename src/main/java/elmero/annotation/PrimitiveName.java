package elmero.annotation;

public @interface PrimitiveName {
}
