package elmero.uiframe.baseactivity;

public interface TitleDecorator {
}
