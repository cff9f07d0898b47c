package elmero.uiframe.baseactivity;

public class ThirdCallTitleDecorator {
}
