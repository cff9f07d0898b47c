package elmero.uiframe.proto;

public interface UniformErrorHandler {
}
