/*
 * Serializes a Java object's instance fields into an XML document through an XmlPull
 * XmlSerializer, using reflection. writeObject opens the document and a root element only on the
 * outermost call. It writes one element per non-static field and recurses into nested objects,
 * lists and object arrays, and it closes the root only when control returns to depth one, so all
 * nested calls share one serializer and its depth. Element names come from field names, which an
 * ITokenMap or the PrimitiveName annotation can rewrite. The object can fix the field order
 * through getOrderedFields or getOrderedFieldNames, and ICDataFields marks String and object
 * fields to be written as CDATA. The static writeObjectAsString helpers wrap the sequence of
 * construct, writeObject and close around a StringWriter and return the text.
 */
package com.android.xml.stream;

import com.android.json.stream.JsonDataType;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

import elmero.annotation.PrimitiveName;
import elmero.util.AspLog;
import elmero.util.ReflectHelper;

public class XMLObjectWriter
{
	/**
	 * Log tag for AspLog; the constructor replaces the empty default with the simple class name.
	 */
	private String tag = "";
	private String namespace;
	/**
	 * Name of the element wrapping the whole document; writeObjectField also searches for it when
	 * trimming a nested CDATA document.
	 */
	private String rootName;
	/**
	 * Shared by every write method; the depth it reports decides whether writeObject opens and
	 * closes the document. It stays null if the constructor could not create it.
	 */
	private XmlSerializer serializer;
	/**
	 * When null, element names are the raw field names and the PrimitiveName annotation is never
	 * read.
	 */
	private ITokenMap tokenMap = null;
	/**
	 * When null, every String is written as escaped text and every object field as nested
	 * elements.
	 */
	private ICDataFields cDataFields = null;
	
	public XMLObjectWriter(String namespace, String rootName, Writer writer)
	{
		tag = this.getClass().getSimpleName();
		this.namespace = namespace;
		this.rootName = rootName;
		
		try
		{
			// Creation errors are only printed, leaving serializer null for the later write calls.
			XmlPullParserFactory satory = XmlPullParserFactory.newInstance();
			serializer = satory.newSerializer();
			serializer.setOutput(writer);
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public XMLObjectWriter(String namespace, String rootName, OutputStream output)
	{
		// Wraps the stream in an OutputStreamWriter with the platform default charset; close only
		// flushes and never closes the stream.
		this(namespace, rootName, new OutputStreamWriter(output));
	}
	
	/**
	 * Pushes buffered serializer output to the writer; the writer or stream itself stays open and
	 * belongs to the caller.
	 */
	public void close()
	{
		if(serializer != null)
		{
			try
			{
				serializer.flush();
			} catch(IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public static String writeObjectAsString(Object obj, String namespace, String rootName)
	{
		// Uses the default underscore-stripping token map and no CDATA fields.
		return writeObjectAsString(obj, namespace, rootName, getDefaultTokenMap(), null);
	}
	
	/**
	 * Each call builds a fresh StringWriter and serializer, so it can run while another writer is
	 * in the middle of a document; writeObjectField relies on this to build nested CDATA. A
	 * failure inside writeObject is printed, and the text produced up to that point is still
	 * returned.
	 */
	public static String writeObjectAsString(Object obj, String namespace, String rootName, ITokenMap tokenMap, ICDataFields cDataFields)
	{
		StringWriter writer = new StringWriter();
		XMLObjectWriter objWriter = new XMLObjectWriter(namespace, rootName, writer);
		objWriter.setTokenMap(tokenMap);
		objWriter.setCDataFields(cDataFields);
		
		try
		{
			objWriter.writeObject(obj);
		} catch(Exception e)
		{
			e.printStackTrace();
		}

		// The flush has to come before reading the StringWriter, or buffered output could be
		// missing from the result.
		objWriter.close();
		
		return writer.toString();
	}
	
	public void setTokenMap(ITokenMap tokenMap)
	{
		this.tokenMap = tokenMap;
	}
	
	/**
	 * Returns a new UnderscoreTokenMap on each call, so a field named "_id" becomes the element
	 * "id".
	 */
	public static ITokenMap getDefaultTokenMap()
	{
		return new UnderscoreTokenMap();
	}
	
	public void setCDataFields(ICDataFields cDataFields)
	{
		this.cDataFields = cDataFields;
	}
	
	/**
	 * Turns on the XmlPull indent-output feature; if the serializer rejects it, the error is
	 * logged and output goes on without indentation.
	 */
	private void enableIndentOutput()
	{
		try
		{
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
		} catch(Exception e)
		{
			AspLog.e(tag, "setIndentOutput fail, reason=" + e);
		}
	}

	/**
	 * Writes obj's non-static declared fields as child elements of the currently open element. A
	 * null obj throws NullPointerException, since getClass is called first.
	 */
	public void writeObject(Object obj) throws IOException, IllegalArgumentException, IllegalAccessException, XmlPullParserException
	{
		Class objClass = obj.getClass();

		enableIndentOutput();
		
		// Depth 0 means nothing is open yet, so only the outermost call writes the XML declaration
		// and opens the root element; nested calls from the field writers arrive at depth 2 or
		// more and only add children.
		if (serializer.getDepth() == 0)
		{
			serializer.startDocument("UTF-8", true);
			serializer.startTag(namespace, rootName);
		}

		try
		{
			Field[] fields = null;
			// An object offering getOrderedFields supplies the whole field array itself, and no
			// reordering is done.
			if(ReflectHelper.methodSupported(obj, "getOrderedFields", null))
			{
				fields = (Field[]) ReflectHelper.callDeclaredMethod(obj, "getOrderedFields", null, null);
			} else
			{
				/** reorder the declared fields according to the names returned by getOrderedFieldNames */
				fields = objClass.getDeclaredFields();
				
				// Only the runtime class's own declared fields are used; inherited fields are not
				// written.
				if (ReflectHelper.methodSupported(obj, "getOrderedFieldNames", null))
				{
					String[] orderedFieldsName = (String[]) ReflectHelper.callDeclaredMethod(obj, "getOrderedFieldNames", null, null);
					if (orderedFieldsName != null && orderedFieldsName.length != 0)
					{
						
						if (fields != null)
						{
							List<Field> list = new ArrayList<Field>();
							for (Field field : fields)
							{
								list.add(field);
							}
							
							// Walking the names from last to first and moving each match to the
							// front puts the named fields in the listed order ahead of the rest.
							// Example: declared a,b,c,d with names c,a becomes a,b,c,d after "a",
							// then c,a,b,d after "c". Unknown or null names are skipped.
							for(int i = orderedFieldsName.length - 1; i >= 0; i--)
							{
								String name = orderedFieldsName[i];
								if (name == null)
								{
									continue;
								}
								
								for (Field field : fields)
								{
									if (name.equals(field.getName()))
									{
										list.remove(field);
										list.add(0, field);
										break;
									}
								}
							}
							
							// The list has the same length as fields, so toArray copies the new
							// order back into that same array.
							list.toArray(fields);
						}
					}
				}
			}
					
			if (fields != null)
			{
				for (Field field : fields)
				{
					// Static fields hold class state rather than per-object data, so they are not
					// written.
					if ( ( field == null )
							|| Modifier.isStatic(field.getModifiers())
							)
					{
						continue;
					}
					
					// Lets field.get read private fields.
					field.setAccessible(true);
					String nodeName = field.getName();
					// The annotation is read only when a token map is set and returns null for the
					// name; UnderscoreTokenMap never returns null for a field name, so with the
					// default map the annotation is not used.
					if (tokenMap != null)
					{
						String tokenName = tokenMap.getMappedToken(nodeName);
						
						if (tokenName != null)
						{
							nodeName = tokenName;
						} else
						{
							PrimitiveName primitiveAnn = field.getAnnotation(PrimitiveName.class);
							if (primitiveAnn != null)
							{
								nodeName = primitiveAnn.value();
							}
						}
					}
					
					enableIndentOutput();
					
					Class fieldclazz = field.getType();
					// A null code marks a type with no scalar branch here; such fields go to the
					// list, array or nested object writers below.
					Integer classtype = JsonDataType.get(fieldclazz);
					
					if (AspLog.isPrintLog)
					{
						AspLog.i(tag, "writeFieldObject fieldclazz=" + fieldclazz + ",classtype=" + classtype + ",name=" + field.getName() + ",nodename=" + nodeName);
					}
					
					if (classtype == null)
					{
						// The List test checks the current value, not the declared type, so a null
						// List field falls through to writeObjectField and yields one empty
						// element, while an empty non-null list yields no element at all.
						Object o = field.get(obj);
						if (o != null && o instanceof java.util.List)
						{
							writeListField(obj, field, nodeName);
						} else
						// array type
							if (fieldclazz.isArray())
							{
								writeObjectArrayField(obj, field, nodeName);
							} else
							// Object type
							{
								writeObjectField(obj, field, nodeName);
							}
					} else
					{
						// Each case casts the value to one wrapper type and picks the matching
						// array writer, so the code JsonDataType returns must agree with that
						// cast; a mismatch throws ClassCastException, which the outer catch
						// prints, and the remaining fields are skipped.
						switch (classtype)
						{
						case 8:
						{
							if (AspLog.isPrintLog)
							{
								AspLog.i(tag, "writeBoolean type=" + classtype);
							}
							
							if (fieldclazz.isArray())
							{
								writeBooleanArrayField(obj, field, nodeName);
							} else
							{
								Boolean value = (Boolean) field.get(obj);

								serializer.startTag(namespace, nodeName);
								// A null value still produces an empty element, so the element
								// appears for the field either way.
								if (value != null)
									serializer.text(String.valueOf(value));
								serializer.endTag(namespace, nodeName);
							}
							break;
						}
						
						case 9:
						{
							if (fieldclazz.isArray())
							{
								writeStringArrayField(obj, field, nodeName);
							} else
							{
								String value = (String) field.get(obj);

								serializer.startTag(namespace, nodeName);
								if (value != null)
								{
									// CDATA is chosen by the object's runtime class and the Java
									// field name, not by the mapped element name; text escapes
									// markup characters while cdsect writes them unchanged.
									if (cDataFields != null && cDataFields.isCDataField(obj.getClass(), field.getName()))
									{
										serializer.cdsect(value);
									} else
									{
										serializer.text(value);
									}
								}
								serializer.endTag(namespace, nodeName);
							}	
							break;
						}
						
						case 3:
						{
							if (fieldclazz.isArray())
							{
								writeIntArrayField(obj, field, nodeName);
							} else
							{
								Integer value = (Integer) field.get(obj);
	
								serializer.startTag(namespace, nodeName);
								if (value != null)
									serializer.text(String.valueOf(value));
								serializer.endTag(namespace, nodeName);
							}
							break;
						}
						
						case 5:
						{
							if (fieldclazz.isArray())
							{
								writeLongArrayField(obj, field, nodeName);
							} else
							{
								Long value = (Long) field.get(obj);

								serializer.startTag(namespace, nodeName);
								if (value != null)
									serializer.text(String.valueOf(value));
								serializer.endTag(namespace, nodeName);
							}	
							break;
						}
						
						case 7:
						{
							if (fieldclazz.isArray())
							{
								writeDoubleArrayField(obj, field, nodeName);
							} else
							{
								Double value = (Double) field.get(obj);

								serializer.startTag(namespace, nodeName);
								if (value != null)
									serializer.text(String.valueOf(value));
								serializer.endTag(namespace, nodeName);
							}
							break;
						}
						
						case 6:
						{
							if (fieldclazz.isArray())
							{
								writeFloatArrayField(obj, field, nodeName);
							} else
							{
								Float value = (Float) field.get(obj);

								serializer.startTag(namespace, nodeName);
								if (value != null)
									serializer.text(String.valueOf(value));
								serializer.endTag(namespace, nodeName);
							}
							break;
						}
						
						case 2:
						{
							if (fieldclazz.isArray())
							{
								writeCharArrayField(obj, field, nodeName);
							} else
							{
								Character value = (Character) field.get(obj);

								serializer.startTag(namespace, nodeName);
								if (value != null)
									serializer.text(value.toString());
								serializer.endTag(namespace, nodeName);
							}
							break;
						}
						
						case 1:
						{
							if (fieldclazz.isArray())
							{
								writeByteArrayField(obj, field, nodeName);
							} else
							{
								Byte value = (Byte) field.get(obj);

								serializer.startTag(namespace, nodeName);
								// The Byte is unboxed to int so it is written as a signed decimal,
								// for example a byte of -1 as "-1".
								if (value != null)
									serializer.text(String.valueOf((int) value));
								serializer.endTag(namespace, nodeName);
							}
							break;
						}
						
						case 4:
						{
							if (fieldclazz.isArray())
							{
								writeShortArrayField(obj, field, nodeName);
							} else
							{
								Short value = (Short) field.get(obj);

								serializer.startTag(namespace, nodeName);
								serializer.text(String.valueOf(value));
								serializer.endTag(namespace, nodeName);
							}
							break;
						}
						}
					}
				}
			}
		} catch (Exception e)
		{
			// Any failure ends the field loop for this object; the finally block still runs.
			e.printStackTrace();
		} finally
		{
			// Depth 1 means only the root is open, which happens only in the outermost call, so
			// the root is closed and the document ended there; nested calls leave the enclosing
			// element to their caller.
			int depth = serializer.getDepth();
			AspLog.i(tag, "depth=" + depth + ",nodename=" + serializer.getName());
			if (serializer.getDepth() == 1)
			{
				serializer.endTag(namespace, rootName);
				serializer.endDocument();
			}
		}
	}

	/**
	 * Writes one element per array item, all named nodeName, as repeated siblings with no wrapper
	 * element. A null or empty array, boxed or primitive, writes a single empty element, and a
	 * null boxed item writes an empty element in its place.
	 */
	private void writeShortArrayField(Object obj, Field field,
			String nodeName) throws IOException, IllegalArgumentException, IllegalAccessException
	{
		if ( Short[].class.equals( field.getType() ))
		{
			Short[] array = (Short[]) field.get(obj);
			if (array != null && array.length != 0)
			{
				for (Short s : array)
				{
					serializer.startTag(namespace, nodeName);
					if ( s != null )
					{
						serializer.text(s.toString());
					}
					serializer.endTag(namespace, nodeName);
				}
			}
			else
			{
				serializer.startTag(namespace, nodeName);
				serializer.endTag(namespace, nodeName);
			}
		}
		else
		{
			short[] array = (short[]) field.get(obj);
			if (array == null || array.length == 0)
			{
				serializer.startTag(namespace, nodeName);
				serializer.endTag(namespace, nodeName);
			} else
			{
				for (short s : array)
				{
					serializer.startTag(namespace, nodeName);
					serializer.text(String.valueOf(s));
					serializer.endTag(namespace, nodeName);
				}
			}
		}
	}

	/**
	 * Same per-item layout as writeShortArrayField for Character[] and char[], each char written
	 * as one-character text. Any exception inside, including one from the serializer, is caught
	 * and dropped without logging.
	 */
	private void writeCharArrayField(Object obj, Field field,
			String nodeName) throws IOException, IllegalArgumentException, IllegalAccessException
	{
		try
		{
			if ( Character[].class.equals( field.getType() ))
			{
				Character[] array = (Character[]) field.get(obj);
				if (array != null && array.length != 0)
				{
					for (Character c : array)
					{
						serializer.startTag(namespace, nodeName);
						if ( c != null )
						{
							serializer.text(c.toString());
						}
						serializer.endTag(namespace, nodeName);
					}
				}
				else
				{
					serializer.startTag(namespace, nodeName);
					serializer.endTag(namespace, nodeName);
				}
			}
			else
			{
				char[] array = (char[]) field.get(obj);
				if (array.length == 0)
				{
					serializer.startTag(namespace, nodeName);
					serializer.endTag(namespace, nodeName);
				} else
				{
					for (char c : array)
					{
						serializer.startTag(namespace, nodeName);
						serializer.text(String.valueOf(c));
						serializer.endTag(namespace, nodeName);
					}
				}
			}
			
		} catch (Exception e)
		{
		}
	}

	/**
	 * Same per-item layout for Integer[] and int[]; exceptions are caught and dropped with nothing
	 * logged.
	 */
	private void writeIntArrayField(Object obj, Field field, String nodeName) throws IOException, IllegalArgumentException, IllegalAccessException
	{
		try
		{
			if ( Integer[].class.equals( field.getType() ))
			{
				Integer[] array = (Integer[]) field.get(obj);
				if (array != null && array.length != 0)
				{
					for (Integer i : array)
					{
						serializer.startTag(namespace, nodeName);
						if ( i != null )
						{
							serializer.text(String.valueOf(i));
						}
						serializer.endTag(namespace, nodeName);
					}
				}
				else
				{
					serializer.startTag(namespace, nodeName);
					serializer.endTag(namespace, nodeName);
				}
			}
			else
			{
				int[] array = (int[]) field.get(obj);
				if (array.length == 0)
				{
					serializer.startTag(namespace, nodeName);
					serializer.endTag(namespace, nodeName);
				} else
				{
					for (int i : array)
					{
						serializer.startTag(namespace, nodeName);
						serializer.text(String.valueOf(i));
						serializer.endTag(namespace, nodeName);
					}
				}
			}
		} catch (Exception e)
		{
		}
		
	}

	/**
	 * Same per-item layout for Long[] and long[], each value written in decimal through
	 * String.valueOf.
	 */
	private void writeLongArrayField(Object obj, Field field, String nodeName) throws IOException, IllegalArgumentException, IllegalAccessException
	{
		try
		{
			if ( Long[].class.equals( field.getType() ))
			{
				Long[] array = (Long[]) field.get(obj);
				if (array != null && array.length != 0)
				{
					for (Long l : array)
					{
						serializer.startTag(namespace, nodeName);
						if ( l != null )
						{
							serializer.text(String.valueOf(l));
						}
						serializer.endTag(namespace, nodeName);
					}
				}
				else
				{
					serializer.startTag(namespace, nodeName);
					serializer.endTag(namespace, nodeName);
				}
			}
			else
			{
				long[] array = (long[]) field.get(obj);
				if (array.length == 0)
				{
					serializer.startTag(namespace, nodeName);
					serializer.endTag(namespace, nodeName);
				} else
				{
					for (long l : array)
					{
						serializer.startTag(namespace, nodeName);
						serializer.text(String.valueOf(l));
						serializer.endTag(namespace, nodeName);
					}
				}
			}
		} catch (Exception e)
		{
		}
	}

	/**
	 * Same per-item layout for Double[] and double[], each value formatted by String.valueOf, so 1
	 * is written as "1.0".
	 */
	private void writeDoubleArrayField(Object obj, Field field,
			String nodeName) throws IOException, IllegalArgumentException, IllegalAccessException
	{
		try
		{
			if ( Double[].class.equals( field.getType() ))
			{
				Double[] array = (Double[]) field.get(obj);
				if (array != null && array.length != 0)
				{
					for (Double d : array)
					{
						serializer.startTag(namespace, nodeName);
						if ( d != null )
						{
							serializer.text(String.valueOf(d));	
						}
						serializer.endTag(namespace, nodeName);
					}
				}
				else
				{
					serializer.startTag(namespace, nodeName);
					serializer.endTag(namespace, nodeName);
				}
			}
			else
			{
				double[] array = (double[]) field.get(obj);
				if (array.length == 0)
				{
					serializer.startTag(namespace, nodeName);
					serializer.endTag(namespace, nodeName);
				} else
				{
					for (double d : array)
					{
						serializer.startTag(namespace, nodeName);
						serializer.text(String.valueOf(d));
						serializer.endTag(namespace, nodeName);
					}
				}
			}
			
		} catch (Exception e)
		{
		}
	}

	/**
	 * Same per-item layout for Float[] and float[], each value formatted by String.valueOf.
	 */
	private void writeFloatArrayField(Object obj, Field field,
			String nodeName) throws IOException, IllegalArgumentException, IllegalAccessException
	{
		try
		{
			if ( Float[].class.equals( field.getType() ))
			{
				Float[] array = (Float[]) field.get(obj);
				if (array != null && array.length != 0)
				{
					for (Float f : array)
					{
						serializer.startTag(namespace, nodeName);
						if ( f != null )
						{
							serializer.text(String.valueOf(f));
						}
						serializer.endTag(namespace, nodeName);
					}
				}
				else
				{
					serializer.startTag(namespace, nodeName);
					serializer.endTag(namespace, nodeName);
				}
			}
			else
			{
				float[] array = (float[]) field.get(obj);
				if (array.length == 0)
				{
					serializer.startTag(namespace, nodeName);
					serializer.endTag(namespace, nodeName);
				} else
				{
					for (float f : array)
					{
						serializer.startTag(namespace, nodeName);
						serializer.text(String.valueOf(f));
						serializer.endTag(namespace, nodeName);
					}
				}
			}
		} catch (Exception e)
		{
		}
		
	}

	/**
	 * Same per-item layout for Boolean[] and boolean[], each item written as "true" or "false".
	 */
	private void writeBooleanArrayField(Object obj, Field field,
			String nodeName) throws IOException, IllegalArgumentException, IllegalAccessException
	{
		try
		{
			if ( Boolean[].class.equals( field.getType() ))
			{
				Boolean[] array = (Boolean[]) field.get(obj);
				if (array != null && array.length != 0)
				{
					for (Boolean b : array)
					{
						serializer.startTag(namespace, nodeName);
						if ( b != null)
						{
							serializer.text(String.valueOf(b));
						}
						serializer.endTag(namespace, nodeName);
					}
				}
				else
				{
					serializer.startTag(namespace, nodeName);
					serializer.endTag(namespace, nodeName);
				}
			}
			else
			{
				boolean[] array = (boolean[]) field.get(obj);
				if (array.length == 0)
				{
					serializer.startTag(namespace, nodeName);
					serializer.endTag(namespace, nodeName);
				} else
				{
					for (boolean b : array)
					{
						serializer.startTag(namespace, nodeName);
						serializer.text(String.valueOf(b));
						serializer.endTag(namespace, nodeName);
					}
				}
			}

		} catch (Exception e)
		{
		}
		
	}

	/**
	 * Same per-item layout for Byte[] and byte[]. Each byte becomes its own element holding a
	 * signed decimal through an int cast, so a three-byte array gives three elements.
	 */
	private void writeByteArrayField(Object obj, Field field,
			String nodeName) throws IOException, IllegalArgumentException, IllegalAccessException
	{
		try
		{
			if ( Byte[].class.equals( field.getType() ))
			{
				Byte[] array = (Byte[]) field.get(obj);
				if (array.length == 0)
				{
					serializer.startTag(namespace, nodeName);
					serializer.endTag(namespace, nodeName);
				} else
				{
					for (Byte b : array)
					{
						serializer.startTag(namespace, nodeName);
						if (b != null )
						{
							serializer.text(String.valueOf((int) b));
						}
						serializer.endTag(namespace, nodeName);
					}
				}
			}
			else
			{
				byte[] array = (byte[]) field.get(obj);
				if (array.length == 0)
				{
					serializer.startTag(namespace, nodeName);
					serializer.endTag(namespace, nodeName);
				} else
				{
					for (byte b : array)
					{
						serializer.startTag(namespace, nodeName);
						serializer.text(String.valueOf((int) b));
						serializer.endTag(namespace, nodeName);
					}
				}
			}
		} catch (Exception e)
		{
		}
	}

	/**
	 * Writes one element per String item. The CDATA choice is made once for the whole field, so
	 * every item of a CDATA field becomes a CDATA section. A null or empty array writes a single
	 * empty element.
	 */
	private void writeStringArrayField(Object obj, Field field,
			String nodeName) throws IOException, IllegalArgumentException, IllegalAccessException
	{
		try
		{
			String[] array = (String[]) field.get(obj);
			if (array != null && array.length != 0)
			{
				for (String string : array)
				{
					serializer.startTag(namespace, nodeName);
					
					if (string == null)
					{
						// a null item is written as an empty element
					} else if (cDataFields != null && cDataFields.isCDataField(obj.getClass(), field.getName()))
					{
						serializer.cdsect(string);
					} else
					{
						serializer.text(string);
					}
					
					serializer.endTag(namespace, nodeName);
				}
			}
			else
			{
				serializer.startTag(namespace, nodeName);
				serializer.endTag(namespace, nodeName);
			}
		} catch (Exception e)
		{
		}
	}

	/**
	 * Writes one element named nodeName holding the field's object. If the field cannot be read,
	 * the error is printed and no element is written.
	 */
	private void writeObjectField(Object obj, Field field, String nodeName) throws IOException, XmlPullParserException
	{
		Object fileldobj = null;
		try
		{
			fileldobj = field.get(obj);
			
			if (AspLog.isPrintLog)
			{
				AspLog.i(tag, "writeObject object = " + (obj != null ? obj.getClass().getSimpleName() : null) + ", field.getName() = " + field.getName() + ", field.get(object) = " + fileldobj);
			}
			
		} catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
		try
		{
			serializer.startTag(namespace, nodeName);
			if (fileldobj != null)		
			{
				if (cDataFields != null && cDataFields.isCDataField(obj.getClass(), field.getName()))
				{
					// serialize the field object as a separate document and embed it as CDATA
					String cdata = writeObjectAsString(fileldobj, namespace, rootName, this.tokenMap, cDataFields);
					if (cdata != null)
					{
						// The nested document starts with an XML declaration, and cutting at the
						// first literal "<rootName>" drops it. If that text is not found, or sits
						// at index 0, the whole string is embedded unchanged.
						int i = cdata.indexOf("<" + rootName + ">");
						if (i > 0)
						{
							// remove prefix, ex: <?xml version="1.0" encoding="UTF-8"?>
							cdata = cdata.substring(i);
						}
						serializer.cdsect(cdata);
					}
					
				} else	
				{
					// Runs at depth 2 or more, so writeObject adds the value's fields as children
					// of this element without touching the document root.
					writeObject(fileldobj);
				}
			}
		} catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		} catch (IllegalAccessException e)
		{
			e.printStackTrace();
		} finally
		{
			// Closes the element even when writing its contents failed, keeping start and end tags
			// paired for the caller.
			serializer.endTag(namespace, nodeName);
		}

	}

	private void writeListField(Object obj, Field field, String nodeName) throws IllegalAccessException, IllegalArgumentException, IOException,
			XmlPullParserException
	{
		// Called only when the value is a non-null List, so the cast holds.
		List<?> list = (List<?>) (field.get(obj));
		if (list != null && list.size() != 0)
		{
			Iterator<?> iter = list.iterator();
			while (iter.hasNext())
			{
				Object obs = iter.next();
				// Each list item gets its own element named after the field, and the item's fields
				// are written inside it. A null or empty list, or a null item, writes no element.
				if (obs != null)
				{
					serializer.startTag(namespace, nodeName);
					// The item's declared fields become children of the item's element, through
					// the same reflective path as a nested object.
					writeObject(obs);
					serializer.endTag(namespace, nodeName);
				}
			}
		}
	}

	/**
	 * Handles arrays whose component type JsonDataType does not map, writing each non-null item as
	 * its own element filled by writeObject. Unlike the typed array writers, a null or empty array
	 * writes nothing here.
	 */
	private void writeObjectArrayField(Object obj, Field field, String nodeName) throws IOException, IllegalArgumentException, IllegalAccessException,
			XmlPullParserException
	{
		Object[] array = (Object[]) field.get(obj);
		if (array != null && array.length != 0)
		{
			for (Object o : array)
			{
				if (o != null)
				{
					serializer.startTag(namespace, nodeName);
					writeObject(o);
					serializer.endTag(namespace, nodeName);
				}
			}
		}
	}

	/**
	 * Decides, from the object's runtime class and a Java field name, whether a String, String
	 * array or nested object field is written as CDATA.
	 */
	public static interface ICDataFields
	{
		public boolean isCDataField(Class<?> cls, String field);
	}
	
	/**
	 * Maps a Java field name to an element name; returning null makes writeObject use the
	 * PrimitiveName annotation or keep the raw name.
	 */
	public static interface ITokenMap
	{
		public String getMappedToken(String fieldName);
	}
	
	/**
	 * Default ITokenMap that strips exactly one leading underscore: "_id" gives "id", "__x" gives
	 * "_x", and "name" is returned unchanged.
	 */
	static final class UnderscoreTokenMap implements ITokenMap
	{
		@Override
		public final String getMappedToken(String fieldName)
		{
			if ( ( null == fieldName ) || !fieldName.startsWith("_") )
			{
				return fieldName;
			}
			return fieldName.substring(1);
		}
		
	}

}
