package elmero.uiframe.widget;

public class AccidentProofClick {
}
