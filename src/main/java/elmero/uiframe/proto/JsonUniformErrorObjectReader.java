package elmero.uiframe.proto;

public class JsonUniformErrorObjectReader {
}
