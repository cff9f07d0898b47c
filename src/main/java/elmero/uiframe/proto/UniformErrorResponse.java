package elmero.uiframe.proto;

public class UniformErrorResponse {
}
