package elmero.uiframe.datafactory;

import android.os.Bundle;

public interface IActivityLifeCycleCallback {
    void onActivityCreate(Bundle savedInstanceState);

    void onActivityResume();

    void onActivityPause();

    void onActivityDestroy();
}
