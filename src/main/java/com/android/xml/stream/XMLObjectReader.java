/*
 * Fills the fields of an existing Java object from XML through an Android pull parser and
 * reflection. Each child element's tag is matched to a field: first by exact declared name up the
 * superclass chain, then through a @PrimitiveName annotation, then through an optional token map.
 * The field's type then picks a reader that parses text, gathers repeated sibling elements into an
 * array or List, or recurses into a nested object. Every reader moves the one shared parser
 * cursor, and readObject's loop reads the next field from wherever the reader leaves it. When an
 * ObjectAttributeSet is given, element attributes are collected and handed to it for the value
 * being filled.
 */
package com.android.xml.stream;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import elmero.annotation.PrimitiveName;
import elmero.util.AspLog;
import elmero.util.ReflectHelper;

public class XMLObjectReader {

    /**
     * Fallback naming rule: readObject calls it only after a tag's own name matched no field, and
     * then looks up the returned name instead.
     */
    public static interface ITokenMap {
        String getMappedToken(String fileName);
    }

    /**
     * Log tag, filled from the class's simple name by the Reader-based constructor.
     */
    private String logTag;

    /**
     * Single cursor shared by every reader below; readObject returns at once when it is null.
     */
    private XmlPullParser parser = null;

    /**
     * Live attribute view over the parser, so readAttributes returns whatever element the parser
     * currently rests on.
     */
    private AttributeSet attributeSet = null;
    /**
     * Replaced on every readObject call; while it is null, readAttributes returns null and no
     * attributes are applied anywhere.
     */
    private ObjectAttributeSet objectAttributeSet = null;
    /**
     * While false, the next readObject treats the first start tag as the root of the target: it
     * applies that tag's attributes and reads fields one level deeper. That call sets the flag to
     * true, so the nested readObject calls for sub-objects read fields at the depth of the tag the
     * parser stands on.
     */
    private boolean readFromRoot = false;

    /**
     * Stays null unless set, and then unmatched tags are just logged.
     */
    private ITokenMap tokenMap = null;

    public void setTokenMap(ITokenMap tokenMapImpl) {
        tokenMap = tokenMapImpl;
    }

    /**
     * Returns a fresh map but does not install it; pass it to setTokenMap for it to take effect.
     */
    public ITokenMap getDefaultTokenMap() {
        return new DefaultTokenMap();
    }

    final static class DefaultTokenMap implements ITokenMap {

        @Override
        public final String getMappedToken(String fieldName) {
            // For example, the tag "name" becomes the field name "_name"; null stays null.
            return fieldName != null ? "_" + fieldName : null;
        }
    }

    /**
     * Setting true before the first readObject skips root attribute handling, so fields are read
     * at the depth of the first start tag found.
     */
    public void setReadFromRoot(boolean b) {
        readFromRoot = b;
    }

    /**
     * Wraps the string in a StringReader and uses the Reader path.
     */
    public XMLObjectReader(String xml) {
        this(new StringReader(xml));
    }

    public XMLObjectReader(Reader reader) {
        logTag = getClass().getSimpleName();
        // Any failure is logged and swallowed; if the parser cannot even be created, parser stays
        // null and readObject does nothing.
        try {
            parser = Xml.newPullParser();
            setParserFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
            parser.setInput(reader);
            attributeSet = Xml.asAttributeSet(parser);
        } catch (Exception e) {
            AspLog.e(logTag, "Fail to initialize XMLObjectRead, reason=" + e);
        }
    }

    /**
     * Same as the Reader constructor but decodes the stream with the given encoding name, and asks
     * for two further features after input is set.
     */
    public XMLObjectReader(InputStream ins, String encode) {
        try {
            parser = Xml.newPullParser();
            parser.setInput(ins, encode);
            attributeSet = Xml.asAttributeSet(parser);
            // Each feature is tried on its own through setParserFeature, so a feature the parser
            // rejects is logged without stopping construction.
            setParserFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
            setParserFeature("http://xmlpull.org/v1/doc/features.html#report-namespace-prefixes",
                    true);
            setParserFeature("http://xmlpull.org/v1/doc/features.html#validation", true);
        } catch (Exception e) {
            AspLog.e(logTag, "Fail to initialize XMLObjectRead, reason=" + e);
        }
    }

    /**
     * Uses a compiled resource parser chosen by type ("xml", "layout" or "anim"); no features are
     * set, and any other type throws IllegalArgumentException.
     */
    public XMLObjectReader(Context context, int resId, String type) {
        if ("xml".equals(type))
            parser = context.getResources().getXml(resId);
        else if ("layout".equals(type))
            parser = context.getResources().getLayout(resId);
        else if ("anim".equals(type))
            parser = context.getResources().getAnimation(resId);
        else
            throw new IllegalArgumentException("Invalid type =" + type
                    + ",only support xml,layout,anim");
        attributeSet = Xml.asAttributeSet(parser);
    }

    /**
     * Turns a rejected feature into a log entry instead of an exception.
     */
    private void setParserFeature(String feature, boolean state) {
        try {
            parser.setFeature(feature, true);
        } catch (Exception e) {
            AspLog.e(logTag, "Fail to setFeature, reason=" + e);
        }
    }

    /**
     * Moves to the next start tag at exactly the given depth, returning true if it landed on one.
     * If the parser already rests on a start tag at that depth and secondTime is true, it stays
     * put, so a tag left by the previous reader is not skipped. Otherwise next() runs until a
     * start tag at the target depth or shallower, or the end of the document. Deeper tags and all
     * end tags are passed over. A start tag shallower than the target means the enclosing element
     * has ended, so the result is false; a parse error also gives false.
     */
    private boolean skipToNextElement(int eventType, int depth, boolean secondTime) {
        int type;
        if (eventType != XmlPullParser.START_TAG || (parser.getDepth() != depth || !secondTime)) {
            try {
                while (true) {
                    type = parser.next();
                    if (type == XmlPullParser.START_TAG && parser.getDepth() <= depth
                            || type == XmlPullParser.END_DOCUMENT)
                        break;
                }
            } catch (Exception e) {
                return false;
            }
        } else
            type = XmlPullParser.START_TAG; // never mind, it is already START_TAG
        return type == XmlPullParser.START_TAG && parser.getDepth() == depth;
    }

    /**
     * Advances until the parser reaches the requested depth or the document ends, and reports
     * whether it ended exactly there. For example, with the parser on the root start tag at depth
     * 1 and depth 2 asked, the first event at depth 2 is the root's first child start tag. Parse
     * errors are ignored and only show up in the false result.
     */
    private boolean skipToDepth(int depth) {
        int max = parser.getDepth();
        try {
            int type = parser.getEventType();
            while (depth > max && type != XmlPullParser.END_DOCUMENT) {
                type = parser.next();
                max = parser.getDepth();
            }
        } catch (Exception e) {

        }
        return parser.getDepth() == depth;
    }

    /**
     * Builds a List field from consecutive sibling elements that all carry the field's tag name.
     * The item class is the List's single generic argument. For each element the parser steps to
     * its first child (depth + 1), and a new item is read from there by the recursive readObject.
     * That call returns once the parser leaves the element, so the loop goes on while the tag it
     * stops on still has the same name. For a raw List, elements are walked but no items are
     * added.
     */
    private void readObjectListField(Object s, Field f, String name) {
        Type t = f.getGenericType();
        final int depth = parser.getDepth();
        Class<?> ca = null;
        if (t instanceof ParameterizedType) {
            Type at[] = ((ParameterizedType)t).getActualTypeArguments();
            if (at != null && at.length == 1) {
                ca = (Class<?>) at[0];
            }
        }
        try {
            List list = new ArrayList();
            int eventType = parser.getEventType();
            for (String tagName = parser.getName(); name.equals(tagName); tagName = parser
                    .getName(), eventType = parser.getEventType()) {
                // False when the element has no child element, which ends the list.
                if (!skipToNextElement(eventType, depth + 1, true))
                    break;
                // Parser at next depth tag
                if (ca != null) {
                    Object item = ReflectHelper.newInstance(ca);
                    readObject(item);
                    list.add(item);
                }
            }
            // No items leaves the field null rather than an empty list.
            if (list.size() == 0)
                f.set(s, null);
            else {
                f.set(s, list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the text of consecutive <name> siblings into a String[]. nextText leaves the parser
     * on the end tag, so skipToNextElement must advance to the next sibling start tag. The loop
     * stops at the first sibling with another name. For example, <tags>a</tags><tags>b</tags><x/>
     * gives {"a", "b"} and leaves the parser on <x>, which readObject then reads as the next
     * field.
     */
    private void readStringArrayField(Object s, Field f, String name) {
        final int depth = parser.getDepth();
        int eventType = 0;
        try {
            List<String> list = new ArrayList<String>();
            eventType = parser.getEventType();
            for (String tagName = parser.getName(); name.equals(tagName); tagName = parser
                    .getName()) {
                // Parser at next depth tag
                list.add(parser.nextText());
                if (!skipToNextElement(parser.getEventType(), depth, true))
                    break;
            }
            if (list.size() == 0)
                f.set(s, null);
            else {
                String[] array = new String[list.size()];
                list.toArray(array);
                f.set(s, array);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same sibling walk as readStringArrayField, producing Integer[] or int[] to match the field.
     * Text that Integer.parseInt rejects, such as empty or space-padded text, is stored as 0
     * instead of being dropped, so the array length always equals the number of elements.
     */
    private void readIntArrayField(Object s, Field f, String name) {
        final int depth = parser.getDepth();
        int eventType = 0;
        try {
            List<Integer> list = new ArrayList<Integer>();
            eventType = parser.getEventType();
            for (String tagName = parser.getName(); name.equals(tagName); tagName = parser
                    .getName()) {
                String value = parser.nextText();
                int num = 0;
                try {
                    num = Integer.parseInt(value);
                } catch (Exception e) {
                }
                list.add(Integer.valueOf(num));
                if (!skipToNextElement(parser.getEventType(), depth, true))
                    break;
            }
            if (list.size() == 0)
                f.set(s, null);
            else {
                eventType = parser.getDepth();
                Integer[] array = new Integer[list.size()];
                list.toArray(array);
                if (Integer[].class.equals(f.getType())) {// 是否是Java里的封装类型数组
                    f.set(s, array);
                } else {
                    // Any other field type, normally int[], gets an unboxed copy; a field type
                    // that fits neither makes f.set throw, and the catch prints it.
                    int[] value = new int[list.size()];
                    for (int i = 0; i < value.length; i++)
                        value[i] = array[i];
                    f.set(s, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Boolean version of the sibling walk. Boolean.parseBoolean does not throw: "true" in any
     * letter case gives true and every other text gives false.
     */
    private void readBooleanArrayField(Object s, Field f, String name) {
        final int depth = parser.getDepth();
        int eventType = 0;
        try {
            List<Boolean> list = new ArrayList<Boolean>();
            eventType = parser.getEventType();
            for (String tagName = parser.getName(); name.equals(tagName); tagName = parser
                    .getName()) {
                String value = parser.nextText();
                boolean num = false;
                try {
                    num = Boolean.parseBoolean(value);
                } catch (Exception e) {
                }
                list.add(Boolean.valueOf(num));
                if (!skipToNextElement(parser.getEventType(), depth, true))
                    break;
            }
            if (list.size() == 0)
                f.set(s, null);
            else {
                eventType = parser.getDepth();
                Boolean[] array = new Boolean[list.size()];
                list.toArray(array);
                if (Boolean[].class.equals(f.getType())) {// 是否是Java里的封装类型数组
                    f.set(s, array);
                } else {
                    boolean[] value = new boolean[list.size()];
                    for (int i = 0; i < value.length; i++)
                        value[i] = array[i];
                    f.set(s, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Short version: the text is parsed as an int and cast, so out-of-range values wrap, e.g.
     * "70000" becomes 4464; unparseable text becomes 0.
     */
    private void readShortArrayField(Object s, Field f, String name) {
        final int depth = parser.getDepth();
        int eventType = 0;
        try {
            List<Short> list = new ArrayList<Short>();
            eventType = parser.getEventType();
            for (String tagName = parser.getName(); name.equals(tagName); tagName = parser
                    .getName()) {
                String value = parser.nextText();
                short num = 0;
                try {
                    num = (short)Integer.parseInt(value);
                } catch (Exception e) {
                }
                list.add(Short.valueOf(num));
                if (!skipToNextElement(parser.getEventType(), depth, true))
                    break;
            }
            if (list.size() == 0)
                f.set(s, null);
            else {
                eventType = parser.getDepth();
                Short[] array = new Short[list.size()];
                list.toArray(array);
                if (Short[].class.equals(f.getType())) {
                    f.set(s, array);
                } else {
                    short[] value = new short[list.size()];
                    for (int i = 0; i < value.length; i++)
                        value[i] = array[i];
                    f.set(s, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Long version of the sibling walk; unparseable text becomes 0L.
     */
    private void readLongArrayField(Object s, Field f, String name) {
        final int depth = parser.getDepth();
        int eventType = 0;
        try {
            List<Long> list = new ArrayList<Long>();
            eventType = parser.getEventType();
            for (String tagName = parser.getName(); name.equals(tagName); tagName = parser
                    .getName()) {
                String value = parser.nextText();
                long num = 0;
                try {
                    num = Long.parseLong(value);
                } catch (Exception e) {
                }
                list.add(Long.valueOf(num));
                if (!skipToNextElement(parser.getEventType(), depth, true))
                    break;
            }
            if (list.size() == 0)
                f.set(s, null);
            else {
                eventType = parser.getDepth();
                Long[] array = new Long[list.size()];
                list.toArray(array);
                if (Long[].class.equals(f.getType())) {
                    f.set(s, array);
                } else {
                    long[] value = new long[list.size()];
                    for (int i = 0; i < value.length; i++)
                        value[i] = array[i];
                    f.set(s, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Byte version: parsed as an int and then cast, so "200" becomes -56; unparseable text becomes
     * 0.
     */
    private void readByteArrayField(Object s, Field f, String name) {
        final int depth = parser.getDepth();
        int eventType = 0;
        try {
            List<Byte> list = new ArrayList<Byte>();
            eventType = parser.getEventType();
            for (String tagName = parser.getName(); name.equals(tagName); tagName = parser
                    .getName()) {
                String value = parser.nextText();
                byte num = 0;
                try {
                    num = (byte)Integer.parseInt(value);
                } catch (Exception e) {
                }
                list.add(Byte.valueOf(num));
                if (!skipToNextElement(parser.getEventType(), depth, true))
                    break;
            }
            if (list.size() == 0)
                f.set(s, null);
            else {
                eventType = parser.getDepth();
                Byte[] array = new Byte[list.size()];
                list.toArray(array);
                if (Byte[].class.equals(f.getType())) {
                    f.set(s, array);
                } else {
                    byte[] value = new byte[list.size()];
                    for (int i = 0; i < value.length; i++)
                        value[i] = array[i];
                    f.set(s, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Float version of the sibling walk; unparseable text becomes 0.0f.
     */
    private void readFloatArrayField(Object s, Field f, String name) {
        final int depth = parser.getDepth();
        int eventType = 0;
        try {
            List<Float> list = new ArrayList<Float>();
            eventType = parser.getEventType();
            for (String tagName = parser.getName(); name.equals(tagName); tagName = parser
                    .getName()) {
                String value = parser.nextText();
                float num = 0;
                try {
                    num = Float.parseFloat(value);
                } catch (Exception e) {
                }
                list.add(Float.valueOf(num));
                if (!skipToNextElement(parser.getEventType(), depth, true))
                    break;
            }
            if (list.size() == 0)
                f.set(s, null);
            else {
                eventType = parser.getDepth();
                Float[] array = new Float[list.size()];
                list.toArray(array);
                if (Float[].class.equals(f.getType())) {
                    f.set(s, array);
                } else {
                    float[] value = new float[list.size()];
                    for (int i = 0; i < value.length; i++)
                        value[i] = array[i];
                    f.set(s, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Double version of the sibling walk; unparseable text becomes 0.0.
     */
    private void readDoubleArrayField(Object s, Field f, String name) {
        final int depth = parser.getDepth();
        int eventType = 0;
        try {
            List<Double> list = new ArrayList<Double>();
            eventType = parser.getEventType();
            for (String tagName = parser.getName(); name.equals(tagName); tagName = parser
                    .getName()) {
                String value = parser.nextText();
                double num = 0;
                try {
                    num = Double.parseDouble(value);
                } catch (Exception e) {
                }
                list.add(Double.valueOf(num));
                if (!skipToNextElement(parser.getEventType(), depth, true))
                    break;
            }
            if (list.size() == 0)
                f.set(s, null);
            else {
                eventType = parser.getDepth();
                Double[] array = new Double[list.size()];
                list.toArray(array);
                if (Double[].class.equals(f.getType())) {
                    f.set(s, array);
                } else {
                    double[] value = new double[list.size()];
                    for (int i = 0; i < value.length; i++)
                        value[i] = array[i];
                    f.set(s, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the element's trimmed text as an int. A parse failure prints a stack trace and stores
     * 0. A boxed Integer field is set through f.set and then offered the element's attributes. A
     * primitive int field goes through setInt and gets no attribute handling. The scalar readers
     * below follow the same pattern for their own types.
     */
    private void readIntField(Object s, Field f) {
        int value = 0;
        try {
            value = Integer.parseInt(parser.nextText().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (Integer.class.equals(f.getType())) {
                f.set(s, value);
                ObjectAttributes objectAttr = readAttributes();
                if (objectAttr != null) {
                    objectAttributeSet.applyAttributes(f.get(s), objectAttr);
                }
            } else {
                f.setInt(s, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Trimmed text through Boolean.parseBoolean, so anything but "true" in any letter case stores
     * false.
     */
    private void readBooleanField(Object s, Field f) {
        boolean value = false;
        try {
            value = Boolean.parseBoolean(parser.nextText().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (Boolean.class.equals(f.getType())) {
                f.set(s, value);
                ObjectAttributes objectAttr = readAttributes();
                if (objectAttr != null) {
                    objectAttributeSet.applyAttributes(f.get(s), objectAttr);
                }
            } else
                f.setBoolean(s, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parsed as an int and cast, so values outside the byte range wrap, e.g. "300" stores 44.
     */
    private void readByteField(Object s, Field f) {
        byte value = 0;
        try {
            value = (byte)Integer.parseInt(parser.nextText().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (Byte.class.equals(f.getType())) {
                f.set(s, value);
                ObjectAttributes objectAttr = readAttributes();
                if (objectAttr != null) {
                    objectAttributeSet.applyAttributes(f.get(s), objectAttr);
                }
            } else
                f.setByte(s, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Trimmed text through Float.parseFloat; a failure stores 0.0f.
     */
    private void readFloatField(Object s, Field f) {
        float value = 0;
        try {
            value = Float.parseFloat(parser.nextText().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (Float.class.equals(f.getType())) {
                f.set(s, value);
                ObjectAttributes objectAttr = readAttributes();
                if (objectAttr != null) {
                    objectAttributeSet.applyAttributes(f.get(s), objectAttr);
                }
            } else
                f.setFloat(s, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Trimmed text through Double.parseDouble; a failure stores 0.0.
     */
    private void readDoubleField(Object s, Field f) {
        double value = 0;
        try {
            value = Double.parseDouble(parser.nextText().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (Double.class.equals(f.getType())) {
                f.set(s, value);
                ObjectAttributes objectAttr = readAttributes();
                if (objectAttr != null) {
                    objectAttributeSet.applyAttributes(f.get(s), objectAttr);
                }
            } else
                f.setDouble(s, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Short.parseShort rejects values outside -32768..32767, so such text stores 0 here.
     */
    private void readShortField(Object s, Field f) {
        short value = 0;
        try {
            value = Short.parseShort(parser.nextText().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (Short.class.equals(f.getType())) {
                f.set(s, value);
                ObjectAttributes objectAttr = readAttributes();
                if (objectAttr != null) {
                    objectAttributeSet.applyAttributes(f.get(s), objectAttr);
                }
            } else
                f.setShort(s, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Trimmed text through Long.parseLong; a failure stores 0L.
     */
    private void readLongField(Object s, Field f) {
        long value = 0;
        try {
            value = Long.parseLong(parser.nextText().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (Long.class.equals(f.getType())) {
                f.set(s, value);
                ObjectAttributes objectAttr = readAttributes();
                if (objectAttr != null) {
                    objectAttributeSet.applyAttributes(f.get(s), objectAttr);
                }
            } else
                f.setLong(s, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Field findAnnotatedField(Class<?> c, String jsonName) {
        if (jsonName == null)
            return null;
        for (; !c.equals(Object.class); c = c.getSuperclass()) {
            Field[] fields = c.getDeclaredFields();
            if (fields == null)
                continue;
            for (Field field : fields) {
                PrimitiveName pn = field.getAnnotation(PrimitiveName.class);
                if (pn != null && jsonName.equals(pn.value()))
                    return field;
            }
        }
        return null;
    }

    private Field findDeclaredField(Class<?> c, String fieldname) throws NoSuchFieldException {
        if (c.equals(Object.class))
            throw new NoSuchFieldException(fieldname);
        Class<?> clzz = c;
        while (null != clzz) {
            try {
                return clzz.getDeclaredField(fieldname);
            } catch (NoSuchFieldException e) {
                clzz = clzz.getSuperclass();
                if (clzz.equals(Object.class)) {
                    PrimitiveName ja = c.getAnnotation(PrimitiveName.class);
                    if (ja != null) {
                        Field f = findAnnotatedField(c, fieldname);
                        if (f != null) {
                            AspLog.i(logTag, "getDeclaredField from annotation" + " fieldname="
                                    + f.getName() + ",jsonname=" + fieldname);
                            return f;
                        }
                    }
                    throw new NoSuchFieldException(fieldname);
                }
            }
        }
        throw new NoSuchFieldException(fieldname);
    }

    /**
     * Copies every attribute of the parser's current position into an ObjectAttributes as
     * name/value pairs. Returns null when there is no ObjectAttributeSet or the element has no
     * attributes, and callers skip attribute handling on null.
     */
    private ObjectAttributes readAttributes() {
        ObjectAttributes result = null;
        if (objectAttributeSet == null)
            return result;
        int attrCount = attributeSet.getAttributeCount();
        if (attrCount != 0) {
            result = new ObjectAttributes();
            for (int i = 0; i < attrCount; i++) {
                String key = attributeSet.getAttributeName(i);
                String value = attributeSet.getAttributeValue(i);
                result.putAttribute(key, value);
            }
        }
        return result;
    }

    /**
     * Reads a nested object field from the children of the current element. The parser is first
     * moved to the first child (depth + 1), where the recursive readObject starts reading fields.
     * An existing non-null value is filled in place, so values it already holds stay for tags that
     * are absent. A null field gets a new instance from ReflectHelper, which is assigned to the
     * field only after it has been read.
     */
    private void readFloorOrSelfObject(Object s, Field f, String name) {
        try {
            final int depth = parser.getDepth();
            skipToNextElement(parser.getEventType(), depth + 1, true);
            Object sub = f.get(s);
            if (sub == null) {
                // sub init by annotation
                sub = ReflectHelper.newInstance(f.getType());
                ObjectAttributes objectAttr = readAttributes();
                if (objectAttr != null) {
                    objectAttributeSet.applyAttributes(sub, objectAttr);
                }
                readObject(sub);
                f.set(s, sub);
            } else {
                readObject(sub);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as readObjectListField but for a field declared as an array. The element class is
     * the array's component type. The collected items are copied into a typed array of that class
     * created by ReflectHelper, and no items leaves the field null.
     */
    private void readObjectArrayField(Object s, Field f, String name) {
        final int depth = parser.getDepth();
        int eventType;
        try {
            List<Object> list = new ArrayList<Object>();
            Class<?> clzz = f.getType().getComponentType();
            eventType = parser.getEventType();
            for (String tagName = parser.getName(); name.equals(tagName); eventType = parser
                    .getEventType(), tagName = parser.getName()) {
                // Parser at next depth tag
                if (!skipToNextElement(eventType, depth + 1, true))
                    break;
                Object item = ReflectHelper.newInstance(clzz);
                readObject(item);
                list.add(item);
            }
            if (list.size() == 0)
                f.set(s, null);
            else {
                Object[] array = (Object[])ReflectHelper.newInstance(clzz, list.size());
                list.toArray(array);
                f.set(s, array);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses a reader from the field's declared class. XMLDataType gives a code for the types it
     * knows and null for the rest. Among the rest, any array goes to the object-array reader. Only
     * a field declared exactly as java.util.List goes to the list reader, because the check
     * compares class names. Everything else, including concrete list classes, is read as a nested
     * object.
     */
    private void readField(Object s, Field f, Class<?> fClz, String fName) {
        Integer type = XMLDataType.get(fClz);
        if (type == null) {
            if (fClz.isArray()) {
                readObjectArrayField(s, f, fName);
            } else if (List.class.getName().equals(fClz.getName())) { // Init
                                                                      // List
                                                                      // value
                readObjectListField(s, f, fName);
            } else {
                readFloorOrSelfObject(s, f, fName);
            }
        } else {
            switch (type) {
                case 3: // int
                    if (fClz.isArray()) {
                        readIntArrayField(s, f, fName);
                    } else {
                        readIntField(s, f);
                    }
                    break;
                case 8: // boolean
                    if (fClz.isArray()) {
                        readBooleanArrayField(s, f, fName);
                    } else {
                        readBooleanField(s, f);
                    }
                    break;
                case 1: // byte
                    if (fClz.isArray()) {
                        readByteArrayField(s, f, fName);
                    } else
                        readByteField(s, f);
                    break;
                case 4: // short
                    if (fClz.isArray()) {
                        readShortArrayField(s, f, fName);
                    } else
                        readShortField(s, f);
                    break;
                case 5: // long
                    if (fClz.isArray()) {
                        readLongArrayField(s, f, fName);
                    } else
                        readLongField(s, f);
                    break;
                case 6: // float
                    if (fClz.isArray()) {
                        readFloatArrayField(s, f, fName);
                    } else
                        readFloatField(s, f);
                    break;
                case 7: // double
                    if (fClz.isArray()) {
                        readDoubleArrayField(s, f, fName);
                    } else
                        readDoubleField(s, f);
                    break;
                case 9: // String
                    if (fClz.isArray()) {
                        readStringArrayField(s, f, fName);
                    } else {
                        // Attributes are collected before nextText moves the parser off the start
                        // tag.
                        ObjectAttributes objectAttr = readAttributes();
                        String value = null;
                        try {
                            // nextText throws when the element holds child elements instead of
                            // plain text.
                            value = parser.nextText();
                            f.set(s, value);
                            if (objectAttr != null) {
                                objectAttributeSet.applyAttributes(f.get(s), objectAttr);
                            }
                        } catch (Exception e) {
                            try {
                                // In the recovery path the field gets "" when the element had
                                // attributes, so they are still applied; otherwise it gets the
                                // text read so far, which is null when nextText itself failed.
                                value = objectAttr != null ? "" : value;
                                f.set(s, value);
                                if (objectAttr != null) {
                                    objectAttributeSet.applyAttributes(f.get(s), objectAttr);
                                }
                            } catch (Exception inner) {
                                inner.printStackTrace();
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Entry point: fills s from the parser's current position. It finds the first start tag,
     * handles the root if readFromRoot is false, and then loops over the sibling elements at the
     * field depth. For each one it resolves a field and calls readField. A tag with no field, or a
     * reader that throws, is logged and the loop goes on with the next sibling. The call returns
     * when the parser moves above the field depth or no further sibling exists.
     */
    public void readObject(Object s, ObjectAttributeSet objAttrSet) {
        if (parser == null)
            return;
        // Kept in a field instead of being passed along, so the readers and readAttributes see it.
        objectAttributeSet = objAttrSet;
        Class<?> clazz = s.getClass();
        try {
            // Skips any leading events, such as the document start or whitespace, up to the first
            // start tag.
            int eventType = parser.getEventType();// find first tag
            while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT)
                eventType = parser.next();
            // Reaching the end with no start tag throws; the outer catch logs it and nothing is
            // set.
            if (eventType != XmlPullParser.START_TAG)
                throw new InflateException(parser.getPositionDescription()
                        + ": No start tag found!");
            int depth = parser.getDepth();// get this depth
            if (!readFromRoot) {// 检测属性
                readFromRoot = true;
                ObjectAttributes objectAttr = readAttributes();
                if (objectAttr != null) {
                    objectAttributeSet.applyAttributes(s, objectAttr);
                }
                // The root's fields are its children one level deeper, so the cursor is moved into
                // the root before the loop starts.
                depth += 1;
                skipToDepth(depth);
            }
            // Starts true so that a start tag the parser already rests on is read rather than
            // skipped; a nested call from readFloorOrSelfObject begins exactly on its first child.
            boolean secondTime = true;// ignore previous tag
            String prevTagName = null;
            while (skipToNextElement(eventType, depth, secondTime)) {
                String tagName = parser.getName();
                try {
                    Field f = null;
                    try {
                        f = findDeclaredField(clazz, tagName);
                    } catch (NoSuchFieldException ne) {
                        if (tokenMap == null) {
                            f = null;
                        } else {
                            // The mapped name is looked up with the same superclass and annotation
                            // rules, and a second miss throws a NoSuchFieldException that the
                            // catch below logs under the original tag name.
                            String token = tokenMap.getMappedToken(tagName);
                            f = findDeclaredField(s.getClass(), token);
                        }
                        if (f == null)
                            throw ne;
                    }
                    // Lets private and protected fields be written by reflection.
                    f.setAccessible(true);
                    Class<?> fClz = f.getType();
                    readField(s, f, fClz, tagName);
                } catch (NoSuchFieldException e) {
                    AspLog.e(logTag, "readObject fail, field=" + tagName + " not exist!");
                } catch (Exception e) {
                    AspLog.e(logTag, "readObject fail, field=" + tagName + " reason=" + e);
                }
                eventType = parser.getEventType();// parser floats to next tag
                // The parser has left this object's element, so control goes back to the caller
                // with the cursor on that outer tag.
                if (parser.getDepth() < depth) {
                    return;
                }
                // Decides whether the tag the reader stopped on is read in place. For an unknown
                // tag <x>, the parser still rests on <x>, the names match, secondTime becomes
                // false, and the next skip moves past it. After an array reader stops on a
                // different sibling <y>, secondTime is true and <y> is read without advancing.
                if (parser.getDepth() == depth && tagName != null) {
                    prevTagName = parser.getName();
                    secondTime = prevTagName != null && !tagName.equals(prevTagName) ? true : false;
                } else {
                    secondTime = false;
                }
            }
        } catch (Exception e) {
            // Any error outside a single field ends the read; fields already set keep their
            // values.
            AspLog.e(logTag, "Error occured during call readObject," + "reason=" + e);
        }
    }

    /**
     * Reads without an ObjectAttributeSet, so no element attributes are applied.
     */
    public void readObject(Object s) {
        readObject(s, null);
    }
}
