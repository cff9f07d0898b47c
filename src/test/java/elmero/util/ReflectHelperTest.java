package elmero.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReflectHelperTest {
    static class Base {
        private String secret = "s";

        private String hidden(int n) {
            return secret + n;
        }
    }

    public static class Factory extends Base {
        final String arg;

        public Factory(String arg) {
            this.arg = arg;
        }
    }

    @Test
    public void buildsByNameWithConstructorArgumentsAndGivesNullOnFailure() {
        String name = Factory.class.getName();
        assertTrue(ReflectHelper.methodSupported(name, "<init>", new Class[] { String.class }));
        assertFalse(ReflectHelper.methodSupported(name, "<init>", new Class[] { int.class }));
        Factory f = (Factory) ReflectHelper.newInstance(name, new Class[] { String.class }, new Object[] { "x" });
        assertEquals("x", f.arg);
        assertNull(ReflectHelper.newInstance("no.such.Cls", null, null));
        assertTrue(ReflectHelper.classDerivedFrom(name, Base.class));
        assertFalse(ReflectHelper.classDerivedFrom(String.class.getName(), Base.class));
    }

    @Test
    public void reachesPrivateMembersOfSuperclasses() {
        Factory f = new Factory("x");
        assertEquals("s2", ReflectHelper.callDeclaredMethod(f, "hidden", new Class[] { int.class }, new Object[] { 2 }));
        assertTrue(ReflectHelper.setDeclaredFieldValue(f, Base.class.getName(), "secret", "t"));
        assertEquals("t", ReflectHelper.getDeclaredFieldValue(f, "secret"));
        assertNull(ReflectHelper.callMethod(f, "missing", null, null));
    }
}
