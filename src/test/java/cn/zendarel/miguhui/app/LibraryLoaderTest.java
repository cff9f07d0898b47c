package cn.zendarel.miguhui.app;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryLoaderTest {
    @After
    public void clear() {
        System.clearProperty("jni.libpath");
    }

    @Test
    public void loadsTheAppLibraryByNameOrFromTheGivenFolder() {
        LibraryLoader.loadLibrary();
        assertEquals("miguhui", LibraryLoader.getLoadNames(false).get(0));

        System.setProperty("jni.libpath", System.getProperty("java.library.path"));
        assertEquals("/libmiguhui.so", LibraryLoader.getLoadNames(true).get(0));
        LibraryLoader.loadLibrary();
    }
}
