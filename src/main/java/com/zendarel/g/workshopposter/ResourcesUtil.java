package com.zendarel.g.workshopposter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.lang.reflect.Field;

/**
 * Class that provides access to the resources of the default package by name.
 */
public class ResourcesUtil {
    private static Resources resources;
    private static String defaultPackage;

    /**
     * Resource types.
     */
    static public final class Type {
        static public final String ANIM = "anim";
        static public final String ARRAY = "array";
        static public final String COLOR = "color";
        static public final String DIMEN = "dimen";
        static public final String DRAWABLE = "drawable";
        static public final String ID = "id";
        static public final String INTEGER = "integer";
        static public final String LAYOUT = "layout";
        static public final String MENU = "menu";
        static public final String PLURALS = "plurals";
        static public final String RAW = "raw";
        static public final String STRING = "string";
        static public final String STYLE = "style";
        static public final String XML = "xml";
    }

    /**
     * Gets the menu's identifier or zero if not found.
     */
    static public int getMenu(String name) {
        return (resources == null) ? 0 : resources.getIdentifier(name, Type.MENU, defaultPackage);
    }

    /**
     * Gets the anim's identifier or zero if not found.
     */
    static public int getAnim(String name) {
        return (resources == null) ? 0 : resources.getIdentifier(name, Type.ANIM, defaultPackage);
    }

    /**
     * Gets the color's identifier or zero if not found.
     */
    static public int getColor(String name) {
        return (resources == null) ? 0 : resources.getIdentifier(name, Type.COLOR, defaultPackage);
    }

    /**
     * Gets the drawable's identifier or zero if not found.
     */
    static public int getDrawableId(String name) {
        return (resources == null) ? 0 : resources.getIdentifier(name, Type.DRAWABLE, defaultPackage);
    }

    /**
     * Gets the dimen's identifier or zero if not found.
     */
    static public int getDimen(String name) {
        return (resources == null) ? 0 : resources.getIdentifier(name, Type.DIMEN, defaultPackage);
    }

    /**
     * Gets the layout's identifier or zero if not found.
     */
    static public int getLayout(String name) {
        return (resources == null) ? 0 : resources.getIdentifier(name, Type.LAYOUT, defaultPackage);
    }

    /**
     * Gets the integer's identifier or zero if not found.
     */
    static public int getInteger(String name) {
        return (resources == null) ? 0 : resources.getIdentifier(name, Type.INTEGER, defaultPackage);
    }

    /**
     * Gets the plurals's identifier or zero if not found.
     */
    static public int getPlurals(String name) {
        return (resources == null) ? 0 : resources.getIdentifier(name, Type.PLURALS, defaultPackage);
    }

    /**
     * Gets the ID's identifier or zero if not found.
     */
    static public int getId(String name) {
        return (resources == null) ? 0 : resources.getIdentifier(name, Type.ID, defaultPackage);
    }

    /**
     * Gets the string's identifier or zero if not found.
     */
    static public int getString(String name) {
        return (resources == null) ? 0 : resources.getIdentifier(name, Type.STRING, defaultPackage);
    }

    /**
     * Gets the raw's identifier or zero if not found.
     */
    static public int getRaw(String name) {
        return (resources == null) ? 0 : resources.getIdentifier(name, Type.RAW, defaultPackage);
    }

    /**
     * Gets the string's value.
     */
    static public String getRString(String name) {
        if (resources == null) {
            return "!!" + name + "!!";
        } else {
            int id = getString(name);
            return (id == 0) ? "" : resources.getString(id);
        }
    }

    /**
     * Gets the array's identifier or zero if not found.
     */
    static public int getArray(String name) {
        return (resources == null) ? 0 : resources.getIdentifier(name, Type.ARRAY, defaultPackage);
    }

    /**
     * Gets the style's identifier or zero if not found.
     */
    static public int getStyle(String name) {
        return (resources == null) ? 0 : resources.getIdentifier(name, Type.STYLE, defaultPackage);
    }

    /**
     * Gets the xml's identifier or zero if not found.
     */
    static public int getXml(String name) {
        return (resources == null) ? 0 : resources.getIdentifier(name, Type.XML, defaultPackage);
    }

    static public Drawable getDrawable(String name) {
        Drawable image = null;
        if (resources != null) {
            int id = getDrawableId(name);
            if (id != 0) {
                image = resources.getDrawable(id);
            }
        }
        return image;
    }

    /**
     * Gets a string and if not found, gets the place holder instead.
     */
    static public String getStringOrPlaceholder(String name) {
        if (resources == null) {
            return "!!" + name + "!!";
        } else {
            int id = getString(name);
            return (id == 0) ? "!!" + name + "!!" : resources.getString(id);
        }
    }

    /**
     * Gets the plural string or placeholder if not found.
     */
    static public String getPluralString(String name, int num, Object[] object) {
        if (resources == null) {
            return "!!" + name + "!!";
        } else {
            int id = getPlurals(name);
            return (id == 0) ? "!!" + name + "!!" : resources.getQuantityString(id, num, object);
        }
    }

    /**
     * Initializes the class.  Must call this before using an object of this class.
     */
    static public void init(Context context) {
        resources = context.getResources();
        defaultPackage = context.getPackageName();
    }

    /**
     * Gets the value of the resource.
     */
    private static Object getResourceId(Context context, String name, String type) {
        String className = defaultPackage + ".R";
        try {
            Class<?> cls = Class.forName(className);
            for (Class<?> childClass : cls.getClasses()) {
                String simple = childClass.getSimpleName();
                if (simple.equals(type)) {
                    for (Field field : childClass.getFields()) {
                        String fieldName = field.getName();
                        if (fieldName.equals(name)) {
                            return field.get(null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gets the styleable's ID.
     */
    static public int getStyleable(Context context, String name) {
        return ((Integer) getResourceId(context, name, "styleable")).intValue();
    }

    /**
     * Gets the int array's ID.
     */
    static public int[] getStyleableArray(Context context, String name) {
        return ((int[]) getResourceId(context, name, "styleable"));
    }

    /**
     * Gets the attribute's ID.
     */
    static public int getAttr(Context context, String name) {
        return ((Integer) getResourceId(context, name, "attr")).intValue();
    }
}
