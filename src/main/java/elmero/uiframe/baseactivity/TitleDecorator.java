package elmero.uiframe.baseactivity;

import android.app.Activity;

public interface TitleDecorator {
    void setup(Activity activity);
}
