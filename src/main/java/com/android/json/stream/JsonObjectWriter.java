/*
 * Serializes a Java object graph to JSON text on an output stream through a single Android
 * JsonWriter with two-space indentation. writeObject is the entry point: it reads each non-static
 * field reflectively, names it by its PrimitiveName annotation or else by the field name, and
 * sends the value to a branch chosen by the type code from JsonDataType. writeValue, writeArray,
 * writeMap, writeArrayField and writeField call one another and writeObject recursively, so nested
 * objects, lists, maps and arrays become nested JSON. Every begin call is paired with an end call
 * in a finally block, which keeps the JSON nesting balanced when a nested write throws.
 */
package com.android.json.stream;

import android.util.JsonWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import elmero.annotation.PrimitiveName;
import elmero.util.ReflectHelper;

/**
 * Wraps one JsonWriter for its whole life, so a caller writes one top-level value and then calls
 * close.
 */
public class JsonObjectWriter {
	/**
	 * Set once in the constructor and shared by every write method; each one appends to the same
	 * open JSON document.
	 */
	private JsonWriter writer;
	
	public JsonObjectWriter(OutputStream out) {
		try {
			// The stream is encoded as UTF-8, which is the charset writeObjectAsString uses to
			// decode the buffered bytes.
			writer = new JsonWriter(new OutputStreamWriter(out, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Runs only if the UTF-8 charset is reported unsupported; the platform's default
			// charset is used instead.
			writer = new JsonWriter(new OutputStreamWriter(out));
		}
    	// Two-space indentation puts each name and array element on its own line instead of
    	// producing compact output.
    	writer.setIndent("  ");
	}
	
	/**
	 * Closing the JsonWriter flushes buffered text and closes the wrapped stream. An IOException
	 * is printed rather than thrown, so callers get no failure signal.
	 */
	public void close() {
		if (writer != null) {
			try {
				// JsonWriter.close also throws if the document is incomplete, for example when an
				// object was begun but never ended.
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Serializes one value to a String in memory by running the normal writer against a byte
	 * buffer.
	 */
	public static String writeObjectAsString(Object o) throws IllegalArgumentException, IOException, IllegalAccessException {
		// 64 is only the starting capacity; ByteArrayOutputStream grows as the JSON is written.
		ByteArrayOutputStream ops = new ByteArrayOutputStream(64);
		JsonObjectWriter writer = new JsonObjectWriter(ops);
		writer.writeObject(o);
		// close must run before toString. Until it does, text can still sit in the
		// OutputStreamWriter buffer and never reach ops.
		writer.close();
		// The bytes are decoded as UTF-8 to match the encoding chosen in the constructor.
		String retStr = ops.toString("UTF-8");
		ops.close();
		return retStr;
	}
	
	/**
	 * The object must be non-null, because getClass is called on it first. Reflection and write
	 * exceptions propagate to the caller.
	 */
	public void writeObject(Object object) throws IOException, IllegalArgumentException, IllegalAccessException {
    	Class<?> clazz = object.getClass();
    	
    	// Maps and lists are written as a JSON object or array of their contents rather than
    	// having their implementation fields reflected.
    	if (Map.class.isInstance(object) || List.class.isInstance(object)) {
    		writeValue(object);
    		return;
    	}
    	
    	// Every reflected field becomes one name/value pair inside this object, and the finally
    	// block below closes it.
    	writer.beginObject();
    	
    	try {
    		Field[] fields;
    		// When the object answers to getOrderedFields, the Field[] that call returns decides
    		// both which fields are written and their key order. Otherwise getDeclaredFields
    		// supplies the fields.
    		if (ReflectHelper.methodSupported(object, "getOrderedFields", null)) {
    			fields = (Field[]) ReflectHelper.callDeclaredMethod
        				(object, "getOrderedFields", null, null);
    		} else {
    			// getDeclaredFields returns only fields declared on this class, not inherited
    			// ones, and the JVM does not guarantee their order.
    			fields = clazz.getDeclaredFields();
    		}
	    	if (fields != null) {
	    		for (Field field : fields) {
	    			// Null entries from getOrderedFields and static fields are skipped, so only
	    			// instance state is written.
	    			if (field == null || Modifier.isStatic(field.getModifiers())) continue;
	    			// Needed to read private fields; without it, field.get throws
	    			// IllegalAccessException.
	    			field.setAccessible(true);
	    			Class<?> ctype = field.getType();
	   				
    				// A null field still produces its key, for example "name": null, rather than
    				// being omitted.
    				if (field.get(object) == null) {
    					PrimitiveName primaryName = field.getAnnotation(PrimitiveName.class);
    					if (primaryName != null)
    						writer.name(primaryName.value());
    					else 
    						writer.name(field.getName());
    					writer.nullValue();
    				} else {
    					// A null code means JsonDataType has no entry for the field's declared
    					// type. Those fields go through the List, Map, array and nested-object
    					// branches below.
    					Integer type = JsonDataType.get(ctype);
    					Object fieldObject = field.get(object);
    					if (fieldObject == null) {
	    					PrimitiveName primaryName = field.getAnnotation(PrimitiveName.class);
	    					String name = null;
	    					if (primaryName != null) {
	    						name = primaryName.value();
	    					} else {
	    						name = field.getName();
	    					}
	    					writer.name(name);
	    					writer.nullValue();
	    					continue;
	    				}
    					// The branches are checked against the runtime value, so a field declared
    					// as Object that holds an ArrayList is still written as an array.
    					if (type == null) {
    						if (List.class.isInstance(fieldObject)) {
    			    			PrimitiveName primaryName = field.getAnnotation(PrimitiveName.class);
    	    					String name = null;
    	    					if (primaryName != null) {
    	    						name = primaryName.value();
    	    					} else {
    	    						name = field.getName();
    	    					}
    	    					writer.name(name);
    	    					@SuppressWarnings("unchecked")
								List<Object> list = (List<Object>) field.get(object);
    	    					if (list != null) {
    	    						// The list is copied into an array so writeArray writes each
    	    						// element through writeValue, in list order.
    	    						Object[] objects = new Object[list.size()];
    	    						for (int i = 0; i < objects.length; ++i) {
    	    							objects[i] = list.get(i);
    	    						}
    	    						writeArray(objects);
    	    					} else {
    	    						writer.nullValue();
    	    					}
    	    					continue;
    						}
    						
    						// Keys are written with String.valueOf, so a map whose keys are not
    						// strings still serializes.
    						if (Map.class.isInstance(fieldObject)) {
    			    			PrimitiveName primaryName = field.getAnnotation(PrimitiveName.class);
    	    					String name = null;
    	    					if (primaryName != null) {
    	    						name = primaryName.value();
    	    					} else {
    	    						name = field.getName();
    	    					}
    	    					@SuppressWarnings("unchecked")
								Map<String, Object> map = (Map<String, Object>) field.get(object);
    	    					writer.name(name);
    	    					writeMap(map);
    	    					continue;
    	    				}
    						
    	    				// Array fields whose declared type has no JsonDataType code, such as a
    	    				// field of type Foo[], are written element by element through
    	    				// writeArrayField.
    	    				if (ctype.isArray()) {
    	    					writeArrayField(object, field);
    	    					continue;
    	    				}
    						// Anything else is treated as a nested object; writeField calls
    						// writeValue, which recurses into writeObject.
    						writeField(object, field);
    						continue;
    					}
    					
    					// Each case first checks whether the declared type is an array mapped to
    					// the same code. If so, the whole value goes to writeArray; otherwise it
    					// is unboxed from what Field.get returned.
    					switch (type) {
    					case 1: { // byte
    						// writeArray chooses its loop from the runtime array class, so
    						// primitive and boxed arrays are both handled there.
    						if (ctype.isArray()) {
    							PrimitiveName primaryName = field.getAnnotation(PrimitiveName.class);
    	    					String name = null;
    	    					if (primaryName != null) {
    	    						name = primaryName.value();
    	    					} else {
    	    						name = field.getName();
    	    					}
    	    					writer.name(name);
    	    					writeArray(field.get(object));
    	    					break;
    						}
    						
    						// Field.get boxes primitive values, so a byte field arrives here as a
    						// Byte.
    						Byte value = (Byte) field.get(object);
    						PrimitiveName primaryName = field.getAnnotation(PrimitiveName.class);
	    					String name = null;
	    					if (primaryName != null) {
	    						name = primaryName.value();
	    					} else {
	    						name = field.getName();
	    					}
	    					writer.name(name);
	    					writeByte(value);
    						break;
    					}
    					case 2: { // char
    						if (ctype.isArray()) {
    							PrimitiveName primaryName = field.getAnnotation(PrimitiveName.class);
    	    					String name = null;
    	    					if (primaryName != null) {
    	    						name = primaryName.value();
    	    					} else {
    	    						name = field.getName();
    	    					}
    	    					writer.name(name);
    	    					writeArray(field.get(object));
    	    					break;
    						}
    						
    						// A char is written as a one-character JSON string, for example 'a'
    						// becomes "a", not its numeric code.
    						Character value = (Character) field.get(object);
    						PrimitiveName primaryName = field.getAnnotation(PrimitiveName.class);
	    					String name = null;
	    					if (primaryName != null) {
	    						name = primaryName.value();
	    					} else {
	    						name = field.getName();
	    					}
	    					writer.name(name);
	    					if (value != null)
	    						writer.value(value.toString());
	    					else {
	    						writer.nullValue();
	    					}
    						break;
    					}
    					case 3: { // int
    						if (ctype.isArray()) {
    							PrimitiveName primaryName = field.getAnnotation(PrimitiveName.class);
    	    					String name = null;
    	    					if (primaryName != null) {
    	    						name = primaryName.value();
    	    					} else {
    	    						name = field.getName();
    	    					}
    	    					writer.name(name);
    	    					writeArray(field.get(object));
    	    					break;
    						}
    						
    						// A runtime value that is not an Integer makes this cast throw
    						// ClassCastException, which propagates out of writeObject.
    						Integer value = (Integer) field.get(object);
    						PrimitiveName primaryName = field.getAnnotation(PrimitiveName.class);
	    					String name = null;
	    					if (primaryName != null) {
	    						name = primaryName.value();
	    					} else {
	    						name = field.getName();
	    					}
	    					writer.name(name);
	    					writeInteger(value);
    						break;
    					}
    					case 4: { // short
    						if (ctype.isArray()) {
    							PrimitiveName primaryName = field.getAnnotation(PrimitiveName.class);
    	    					String name = null;
    	    					if (primaryName != null) {
    	    						name = primaryName.value();
    	    					} else {
    	    						name = field.getName();
    	    					}
    	    					writer.name(name);
    	    					writeArray(field.get(object));
    	    					break;
    						}
    						
    						Short value = (Short) field.get(object);
    						PrimitiveName primaryName = field.getAnnotation(PrimitiveName.class);
	    					String name = null;
	    					if (primaryName != null) {
	    						name = primaryName.value();
	    					} else {
	    						name = field.getName();
	    					}
	    					writer.name(name);
	    					writeShort(value);
    						break;
    					}
    					case 5: { // long
    						if (ctype.isArray()) {
    							PrimitiveName primaryName = field.getAnnotation(PrimitiveName.class);
    	    					String name = null;
    	    					if (primaryName != null) {
    	    						name = primaryName.value();
    	    					} else {
    	    						name = field.getName();
    	    					}
    	    					writer.name(name);
    	    					writeArray(field.get(object));
    	    					break;
    						}
    						
    						Long value = (Long) field.get(object);
    						PrimitiveName primaryName = field.getAnnotation(PrimitiveName.class);
	    					String name = null;
	    					if (primaryName != null) {
	    						name = primaryName.value();
	    					} else {
	    						name = field.getName();
	    					}
	    					writer.name(name);
	    					writeLong(value);
    						break;
    					}
    					case 6: { // float
    						if (ctype.isArray()) {
    							PrimitiveName primaryName = field.getAnnotation(PrimitiveName.class);
    	    					String name = null;
    	    					if (primaryName != null) {
    	    						name = primaryName.value();
    	    					} else {
    	    						name = field.getName();
    	    					}
    	    					writer.name(name);
    	    					writeArray(field.get(object));
    	    					break;
    						}
    						
    						// writeFloat widens the value to double, so 0.1f is written as
    						// 0.10000000149011612.
    						Float value = (Float) field.get(object);
    						PrimitiveName primaryName = field.getAnnotation(PrimitiveName.class);
	    					String name = null;
	    					if (primaryName != null) {
	    						name = primaryName.value();
	    					} else {
	    						name = field.getName();
	    					}
	    					writer.name(name);
	    					writeFloat(value);
    						break;
    					}
    					case 7: { // double
    						if (ctype.isArray()) {
    							PrimitiveName primaryName = field.getAnnotation(PrimitiveName.class);
    	    					String name = null;
    	    					if (primaryName != null) {
    	    						name = primaryName.value();
    	    					} else {
    	    						name = field.getName();
    	    					}
    	    					writer.name(name);
    	    					writeArray(field.get(object));
    	    					break;
    						}
    						
    						// A NaN or infinite value makes JsonWriter throw
    						// IllegalArgumentException unless it is lenient. Here that exception
    						// propagates out of writeObject.
    						Double value = (Double) field.get(object);
    						PrimitiveName primaryName = field.getAnnotation(PrimitiveName.class);
	    					String name = null;
	    					if (primaryName != null) {
	    						name = primaryName.value();
	    					} else {
	    						name = field.getName();
	    					}
	    					writer.name(name);
	    					writeDouble(value);
    						break;
    					}
    					case 8: { // boolean
    						if (ctype.isArray()) {
    							PrimitiveName primaryName = field.getAnnotation(PrimitiveName.class);
    	    					String name = null;
    	    					if (primaryName != null) {
    	    						name = primaryName.value();
    	    					} else {
    	    						name = field.getName();
    	    					}
    	    					writer.name(name);
    	    					writeArray(field.get(object));
    	    					break;
    						}
    						
    						Boolean value = (Boolean) field.get(object);
    						PrimitiveName primaryName = field.getAnnotation(PrimitiveName.class);
	    					String name = null;
	    					if (primaryName != null) {
	    						name = primaryName.value();
	    					} else {
	    						name = field.getName();
	    					}
	    					writer.name(name);
	    					writeBoolean(value);
    						break;
    					}
    					case 9: { // string
    						if (ctype.isArray()) {
    							PrimitiveName primaryName = field.getAnnotation(PrimitiveName.class);
    	    					String name = null;
    	    					if (primaryName != null) {
    	    						name = primaryName.value();
    	    					} else {
    	    						name = field.getName();
    	    					}
    	    					writer.name(name);
    	    					writeArray(field.get(object));
    	    					break;
    						}
    						
    						String value = (String) field.get(object);
    						PrimitiveName primaryName = field.getAnnotation(PrimitiveName.class);
	    					String name = null;
	    					if (primaryName != null) {
	    						name = primaryName.value();
	    					} else {
	    						name = field.getName();
	    					}
	    					writer.name(name);
	    					writeString(value);
    						break;
    					}
    					}
    				}
	    		}
	    	}
    	} finally {
    		// Runs even when a field write throws, so every beginObject has a matching endObject.
    		writer.endObject();
    	}
	}
	
	/*
	 * Writes a primitive, boxed, string or object array as a JSON array.
	 */
	private void writeArray(Object object) throws IOException, IllegalArgumentException, IllegalAccessException {
		// A null array is written as JSON null rather than [].
		if (object == null) {
			writer.nullValue();
			return;
		}
		
		writer.beginArray();
		
		try {
			// The checks test the exact runtime array class. A boxed array such as Integer[] and
			// its primitive form int[] need separate branches, because neither can be cast to the
			// other.
			if (Character[].class.isInstance(object)) {
				Character[] v = (Character[]) object;
				for (Character e : v) {
					if (e != null)
					writer.value(String.valueOf(e));
					else
						writer.nullValue();
				}
			} else if (char[].class.isInstance(object)) {
				char[] v = (char[]) object;
				// Each char becomes a one-character string, so {'h','i'} is written as ["h","i"].
				for (char e : v) {
					writer.value(String.valueOf(e));
				}
			} else if (Byte[].class.isInstance(object)) {
				Byte[] v = (Byte[]) object;
				for (Byte e : v) {
					if (e != null)
					writer.value(e.byteValue());
					else
						writer.nullValue();
				}
			} else if (byte[].class.isInstance(object)) {
				byte[] v = (byte[]) object;
				for (byte e : v) {
					// A byte widens to long when passed to value, so (byte)-1 is written as -1.
					writer.value(e);
				}
			} else if (Short[].class.isInstance(object)) {
				Short[] v = (Short[]) object;
				for (Short e : v) {
					if (e != null)
					writer.value(e.shortValue());
					else
						writer.nullValue();
				}
			} else if (short[].class.isInstance(object)) {
				short[] v = (short[]) object;
				for (short e : v) {
					writer.value(e);
				}
			} else if (Integer[].class.isInstance(object)) {
				Integer[] v = (Integer[]) object;
				for (Integer e : v) {
					if (e != null)
					writer.value(e.intValue());
					else
						writer.nullValue();
				}
			} else if (int[].class.isInstance(object)) {
				int[] v = (int[]) object;
				for (int e : v) {
					writer.value(e);
				}
			} else if (Long[].class.isInstance(object)) {
				Long[] v = (Long[]) object;
				for (Long e : v) {
					if (e != null)
					writer.value(e.longValue());
					else
						writer.nullValue();
				}
			} else if (long[].class.isInstance(object)) {
				long[] v = (long[]) object;
				for (long e : v) {
					writer.value(e);
				}
			} else if (Double[].class.isInstance(object)) {
				Double[] v = (Double[]) object;
				for (Double e : v) {
					if (e != null)
					writer.value(e.doubleValue());
					else
						writer.nullValue();
				}
			} else if (double[].class.isInstance(object)) {
				double[] v = (double[]) object;
				for (double e : v) {
					writer.value(e);
				}
			} else if (Float[].class.isInstance(object)) {
				Float[] v = (Float[]) object;
				for (Float e : v) {
					if (e != null)
					writer.value(e.floatValue());
					else
						writer.nullValue();
				}
			} else if (float[].class.isInstance(object)) {
				// float elements widen to double in the value call, so they carry the extra digits
				// of the binary value.
				float[] v = (float[]) object;
				for (float e : v) {
					writer.value(e);
				}
			} else if (Boolean[].class.isInstance(object)) {
				Boolean[] v = (Boolean[]) object;
				for (Boolean e : v) {
					if (e != null)
					writer.value(e.booleanValue());
					else
						writer.nullValue();
				}
			} else if (boolean[].class.isInstance(object)) {
				boolean[] v = (boolean[]) object;
				for (boolean e : v) {
					writer.value(e);
				}
			} else if (String[].class.isInstance(object)) {
				// String elements are passed to value directly, without the null check the boxed
				// branches make.
				String[] v = (String[]) object;
				for (String e : v) {
					writer.value(e);
				}
			} else {
				// All eight primitive array types are handled above, so only arrays of references
				// reach this cast. Each element is written through writeValue, and a null element
				// becomes JSON null.
				Object[] v = (Object[]) object;
				for (Object e : v) {
					if (e != null)
						writeValue(e);
					else
						writer.nullValue();
				}
			}
		} finally {
			// Closes the array even when an element write throws, keeping the nesting balanced.
			writer.endArray();
		}
	}
	
	/**
	 * Short, Integer and Byte values are written through JsonWriter's long overload. A null box
	 * becomes JSON null.
	 */
	private void writeShort(Short value) throws IOException, IllegalArgumentException, IllegalAccessException {
		if (value != null)
			writer.value(value.intValue());
		else
			writer.nullValue();
	}
	
	private void writeInteger(Integer value) throws IOException, IllegalArgumentException, IllegalAccessException {
		if (value != null)
			writer.value(value.intValue());
		else
			writer.nullValue();
	}
	
	private void writeLong(Long value) throws IOException, IllegalArgumentException, IllegalAccessException {
		if (value != null)
			writer.value(value.longValue());
		else
			writer.nullValue();
	}
	
	/**
	 * JsonWriter rejects NaN and infinite doubles with IllegalArgumentException unless it is
	 * lenient.
	 */
	private void writeDouble(Double value) throws IOException, IllegalArgumentException, IllegalAccessException {
		if (value != null)
			writer.value(value.doubleValue());
		else
			writer.nullValue();
	}
	
	/**
	 * floatValue is widened to double by the overload JsonWriter offers, so 1.1f is written as
	 * 1.100000023841858.
	 */
	private void writeFloat(Float value) throws IOException, IllegalArgumentException, IllegalAccessException {
		if (value != null)
			writer.value(value.floatValue());
		else
			writer.nullValue();
	}
	
	private void writeBoolean(Boolean value) throws IOException, IllegalArgumentException, IllegalAccessException {
		if (value != null)
			writer.value(value.booleanValue());
		else 
			writer.nullValue();
	}
	
	private void writeByte(Byte value) throws IOException, IllegalArgumentException, IllegalAccessException {
		if (value != null)
			writer.value(value.intValue());
		else
			writer.nullValue();
	}
	
	/**
	 * A null string becomes the JSON literal null, not the text "null".
	 */
	private void writeString(String value) throws IOException, IllegalArgumentException, IllegalAccessException {
		if (value != null)
			writer.value(value);
		else
			writer.nullValue();
	}
	
	/**
	 * The object must be non-null, since getClass is called on it. Callers check for null and
	 * write JSON null themselves.
	 */
	private void writeValue(Object object) throws IOException {
		Class<?> clazz = object.getClass();
    	
    	Integer type = JsonDataType.get(clazz);
    	// Types without a code are arrays, lists, maps or nested objects. Each is written
    	// recursively, with no limit on depth.
    	if (type == null) {
    		try {
				if (clazz.isArray()) {
					// write array
					writeArray(object);
				} else if (List.class.isInstance(object)) {
					// The list is copied to an Object[] so it takes the array path below, and
					// writeArray's reference-array branch writes each element.
					Object[] objects = new Object[((List<?>)object).size()];
					for (int i = 0; i < objects.length; ++i) {
						objects[i] = ((List<?>)object).get(i);
					}
					writeValue(objects);
				} else if (Map.class.isInstance(object)) {
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>) object;
					writeMap(map);
				} else {
					// write object
					writeObject(object);
				}
			} catch (IllegalArgumentException e) {
				// Reflection exceptions are printed and swallowed here, so writing continues. Any
				// object or array already begun is closed by the finally blocks.
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
    		return;
    	}
    	
    	try {
	    	switch (type) {
			case 1: { // byte
				if (clazz.isArray()) {
					// write array
					writeArray(object);
					break;
				}
				
				Byte value = (Byte) object;
				writeByte(value);
				break;
			}
			case 2: { // char
				if (clazz.isArray()) {
					// write array
					writeArray(object);
					break;
				}
				
				// object is non-null here, so no null check is needed; a Character is written as a
				// one-character string, as in writeObject.
				Character value = (Character) object;
				writer.value(value.toString());
				break;
			}
			case 3: { // int
				if (clazz.isArray()) {
					// write array
					writeArray(object);
					break;
				}
				
				Integer value = (Integer) object;
				writeInteger(value);
				break;
			}
			case 4: { // short
				if (clazz.isArray()) {
					// write array
					writeArray(object);
					break;
				}
				
				Short value = (Short) object;
				writeShort(value);
				break;
			}
			case 5: { // long
				if (clazz.isArray()) {
					// write array
					writeArray(object);
					break;
				}
				
				Long value = (Long) object;
				writeLong(value);
				break;
			}
			case 6: { // float
				if (clazz.isArray()) {
					// write array
					writeArray(object);
					break;
				}
				
				Float value = (Float) object;
				writeFloat(value);
				break;
			}
			case 7: { // double
				if (clazz.isArray()) {
					// write array
					writeArray(object);
					break;
				}
				
				Double value = (Double) object;
				writeDouble(value);
				break;
			}
			case 8: { // boolean
				if (clazz.isArray()) {
					// write array
					writeArray(object);
					break;
				}
				
				Boolean value = (Boolean) object;
				writeBoolean(value);
				break;
			}
			case 9: { // string
				if (clazz.isArray()) {
					// write array
					writeArray(object);
					break;
				} 
				
				String value = (String) object;
				writeString(value);
				break;
			}
			}
    	} catch (IllegalArgumentException e) {
    		e.printStackTrace();
    	} catch (IllegalAccessException e) {
    		e.printStackTrace();
    	}
	}
	
	/**
	 * Writes one field as a name/value pair. The caller guarantees the value is non-null.
	 */
	private void writeField(Object object, Field field) throws IOException {
		String className = null;
		Object newObject;
		try {
			PrimitiveName primaryName = field.getAnnotation(PrimitiveName.class);
			if (primaryName != null)
				className = primaryName.value();
			else 
				className = field.getName();
			// When reading the field fails, the method returns before writing the name, so the
			// field is left out of the output rather than written as null.
			newObject = field.get(object);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// The name is written only after the value was read, so a failed read leaves no name
		// without a value.
		writer.name(className);
		writeValue(newObject);
	}
	
	/**
	 * A null map is written as JSON null. Entries are written in the map's own iteration order,
	 * and each key's string form is used as the name.
	 */
	private void writeMap(Map<String, Object> map) throws IOException, IllegalArgumentException, IllegalAccessException {
		if (map == null) {
			writer.nullValue();
			return;
		}
		
		writer.beginObject();
		
		try {
			Set<Entry<String, Object>> set = map.entrySet();
			if (set != null) {
				Iterator<Entry<String, Object>> it = set.iterator();
				while (it.hasNext()) {
					Entry<String, Object> entry = it.next();
					// String.valueOf turns a null key into the name "null" and any other key into
					// its toString text.
					writer.name(String.valueOf(entry.getKey()));
					// writeValue calls getClass on its argument, so a null map value is written
					// as JSON null instead.
					Object value = entry.getValue();
					if (value != null)
						writeValue(value);
					else
						writer.nullValue();
				}
			} else {
				writer.nullValue();
			}
		} catch (Exception e) {
			// stop writing entries; the object is still closed below
			return;
		} finally {
			writer.endObject();
		}
	}

	/**
	 * Writes the key first, then the array. Null elements become JSON null and the others are
	 * written through writeValue.
	 */
	private void writeArrayField(Object object, Field field) throws IOException, IllegalArgumentException, IllegalAccessException {
		PrimitiveName primaryName = field.getAnnotation(PrimitiveName.class);
		
		if (primaryName != null)
			writer.name(primaryName.value());
		else 
			writer.name(field.getName());
		
		// Only arrays of references reach here. writeObject sends array fields to this method only
		// when JsonDataType has no code for the field type.
		Object[] array = (Object[]) field.get(object);
		
		// An empty array is written as null, so new Object[0] gives null rather than [].
		if (array == null || array.length == 0) {
			writer.nullValue();
			return;
		}
		
		// Elements are written in index order, and the finally block closes the array even if one
		// element fails.
		writer.beginArray();
		
		try {
			for (Object obj : array) {
				if (obj != null)
					writeValue(obj);
				else
					writer.nullValue();
			}
		} finally {
			writer.endArray();
		}
	}
}
