package elmero.uiframe.baseactivity;

public class DefaultErrorViewBuild {
}
