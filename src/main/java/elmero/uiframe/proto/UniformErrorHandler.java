package elmero.uiframe.proto;

public interface UniformErrorHandler {
    void handle(String requestUrl, UniformErrorResponse response);
}
