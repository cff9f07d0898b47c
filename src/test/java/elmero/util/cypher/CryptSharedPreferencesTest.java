package elmero.util.cypher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.SharedPreferences;

@RunWith(RobolectricTestRunner.class)
public class CryptSharedPreferencesTest {

    @Test
    public void valuesComeBackAsWrittenButAreNotStoredPlain() {
        Context c = RuntimeEnvironment.getApplication();
        SharedPreferences p = CryptSharedPreferences.getSharedPreferences(c, "t", Context.MODE_PRIVATE);
        p.edit().putString("user", "13800000000").putInt("n", 42).putLong("l", 1L << 40).putFloat("f", 1.5f)
                .putBoolean("b", true).putStringSet("set", new HashSet<String>(Arrays.asList("a", "b"))).commit();

        SharedPreferences again = CryptSharedPreferences.getSharedPreferences(c, "t", Context.MODE_PRIVATE);
        assertEquals("13800000000", again.getString("user", null));
        assertEquals(42, again.getInt("n", 0));
        assertEquals(1L << 40, again.getLong("l", 0));
        assertEquals(1.5f, again.getFloat("f", 0), 0);
        assertTrue(again.getBoolean("b", false));
        assertEquals(new HashSet<String>(Arrays.asList("a", "b")), again.getStringSet("set", null));
        assertEquals(7, again.getInt("missing", 7));
        assertEquals(42, again.getAll().get("n"));

        String raw = c.getSharedPreferences("t", Context.MODE_PRIVATE).getString("user", null);
        assertFalse(raw.contains("13800000000"));
    }

    @Test
    public void plainValuesOfOtherWritersAreReadAndListenersGetTheKey() {
        Context c = RuntimeEnvironment.getApplication();
        c.getSharedPreferences("p", Context.MODE_PRIVATE).edit().putInt("old", 3).putString("s", "plain").commit();
        SharedPreferences p = CryptSharedPreferences.getSharedPreferences(c, "p", Context.MODE_PRIVATE);
        assertEquals(3, p.getInt("old", 0));
        assertEquals("plain", p.getString("s", null));

        final List<String> keys = new ArrayList<String>();
        SharedPreferences.OnSharedPreferenceChangeListener l = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
                keys.add(key + "=" + sp.getInt(key, 0));
            }
        };
        p.registerOnSharedPreferenceChangeListener(l);
        p.edit().putInt("old", 4).commit();
        p.unregisterOnSharedPreferenceChangeListener(l);
        p.edit().putInt("old", 5).commit();
        assertEquals(Arrays.asList("old=4"), keys);
    }

    @Test
    public void aListenerNoOneHoldsAnyMoreIsLetGo() throws Exception {
        WeakReference<SharedPreferences.OnSharedPreferenceChangeListener> ref = registerAndDrop(
                CryptSharedPreferences.getSharedPreferences(RuntimeEnvironment.getApplication(), "w", Context.MODE_PRIVATE));
        for (int i = 0; i < 20 && ref.get() != null; i++) {
            System.gc();
            Thread.sleep(50);
        }
        assertNull(ref.get());
    }

    private static WeakReference<SharedPreferences.OnSharedPreferenceChangeListener> registerAndDrop(SharedPreferences p) {
        SharedPreferences.OnSharedPreferenceChangeListener l = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
            }
        };
        p.registerOnSharedPreferenceChangeListener(l);
        return new WeakReference<SharedPreferences.OnSharedPreferenceChangeListener>(l);
    }
}
