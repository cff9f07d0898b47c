package elmero.uiframe.widget;

public class DummyView extends android.view.View {
}
