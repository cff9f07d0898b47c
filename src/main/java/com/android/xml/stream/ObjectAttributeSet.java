package com.android.xml.stream;

/**
 * Given to XMLObjectReader.readObject to receive each tag's attributes with the object (or field
 * value) read from that tag.
 */
public interface ObjectAttributeSet {
    void applyAttributes(Object target, ObjectAttributes attributes);
}
