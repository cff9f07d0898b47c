/*
 * Turns XML response strings into the reader's data-model objects, and copies such objects. Each
 * explain method parses one response with BXmlDriver, builds a new model object and fills its
 * fields by element name through the read*Content helpers, which turn a missing or unreadable
 * value into null, 0 or false. getBeanByData does the same job generically: buildBeanFromXml uses
 * reflection to match each declared field of a named class to a child element or attribute, and
 * recurses into nested objects, arrays and collections. deepCopy walks two objects' declared
 * fields by reflection, and generateBxmlByBean goes the other way, from a bean to an element tree.
 * The only shared state is the singleton returned by getInstance.
 */
package cn.zendarel.reader.netdata;

import android.content.Context;
import android.text.TextUtils;

import cn.zendarel.reader.datamodule.AddSystemBookmarkRsp;
import cn.zendarel.reader.datamodule.AddUserBookmarkRsp;
import cn.zendarel.reader.datamodule.AuthenticateRsp;
import cn.zendarel.reader.datamodule.CatalogInfo;
import cn.zendarel.reader.datamodule.ChapterInfo;
import cn.zendarel.reader.datamodule.FascicleInfo;
import cn.zendarel.reader.datamodule.GetContentProductInfoRsp;
import cn.zendarel.reader.datamodule.NBlock;
import cn.zendarel.reader.datamodule.NBlockContent;
import cn.zendarel.reader.datamodule.NBookmark;
import cn.zendarel.reader.datamodule.NChapterInfo;
import cn.zendarel.reader.datamodule.NContentInfo;
import cn.zendarel.reader.datamodule.NCpPrice;
import cn.zendarel.reader.datamodule.NMagazineChapterInfo;
import cn.zendarel.reader.datamodule.NSerialContentInfo;
import cn.zendarel.reader.datamodule.NetGetChapterInfo;
import cn.zendarel.reader.datamodule.PageInformation;
import cn.zendarel.reader.datamodule.ProductInfo;
import cn.zendarel.reader.datamodule.UserInfo;
import cn.zendarel.reader.datamodule.VolumnData;

import java.io.StringReader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import elmero.util.AspLog;
import elmero.util.ReflectHelper;
import elmero.util.xml.BXmlDriver;
import elmero.util.xml.BXmlElement;

public class DataBaseManager {
    /**
     * Set by the first getInstance call and never reset; until then it is null.
     */
    private static DataBaseManager instance = null;

    /**
     * 得到DataBaseManager实例，当之前instance没被创建时先创建
     *
     * @return DataBaseManager instance
     */
    public static DataBaseManager getInstance(Context context) {
        // The first call builds the instance with the context it is given; every later call
        // returns that same object and ignores its context argument.
        if (DataBaseManager.instance == null) {
            DataBaseManager.instance = new DataBaseManager(context);
        }
        return DataBaseManager.instance;
    }

    public DataBaseManager(Context context) {
    	// The returned application context is not stored, so the instance keeps no reference to
    	// any Context; a null context makes this call throw NullPointerException.
    	context.getApplicationContext();
    }

    /**
     * Unlike the other explain methods, this one declares throws Exception and catches nothing, so
     * a parse failure reaches the caller. When parsing succeeds the result is a new
     * AuthenticateRsp whose userinfo stays null if no UserInfo element is found; pageID or userID
     * are null when their own elements are missing.
     */
    public AuthenticateRsp explainGetAuthenticateRsp(String  contentxml)
            throws Exception {
        AuthenticateRsp info = null;
        BXmlElement rootElement = new BXmlElement();
        rootElement = BXmlDriver.loadXML(new StringReader(contentxml), rootElement,-1);
        {
            /* 新建rsp的对象 */
            info = new AuthenticateRsp();
            /* 获取userInfo */
            BXmlElement subElement = rootElement.getElement("UserInfo");
            if(subElement!=null) {
                UserInfo mUserinfo = new UserInfo();
                mUserinfo.pageID =readStringContent(subElement.getElement("pageID"));
                mUserinfo.userID=readStringContent(subElement.getElement("userID"));
                info.userinfo = mUserinfo;
            }
        }
        return info;
    }
    /**
     * Reads the text of an element. When its first child is tagged text in any letter case, that
     * child's contents are returned; otherwise the element's own child contents are returned. A
     * null element gives null. Any exception while reading is logged under the element's tag name
     * and also gives null, so callers cannot tell an absent element from an unreadable one.
     */
    private static String readStringContent(BXmlElement rootElement){
        String content = null;
        if(rootElement!=null){
            try{
                if(rootElement.getChildrenElement(0).getTagName().equalsIgnoreCase("text")){
                    content = rootElement.getChildrenElement(0).getChildContents();
                }
                else{
                    content = rootElement.getChildContents();
                }
            }catch(Exception e){
                AspLog.v("getStringContent", rootElement.getTagName()+" is null");
            }
        }
        return content;
    }

    /**
     * Empty or null data returns null without parsing, and the data is logged in full first.
     * Otherwise the whole string is parsed and handed to buildBeanFromXml, so classname must be a
     * name Class.forName accepts, such as cn.zendarel.reader.datamodule.UserInfo; an unknown name
     * gives null.
     */
    public Object getBeanByData(String classname, String data){
        AspLog.d("DataBaseManager", "getBeanByData, classname = "+classname+", result = "+data);
        Object bean = null;
        if(!TextUtils.isEmpty(data)){
            BXmlElement rootElement = new BXmlElement();
            rootElement = BXmlDriver.loadXML(data);
            bean = buildBeanFromXml(classname, rootElement);
        }
        return bean;
    }
    /**
     * Copies srcBean into a new object of the class named by classname, testing the cases in this
     * order: Integer, String, Boolean and Float values with their primitive forms, then Date,
     * arrays, collections, HashMap, and finally any other class field by field. A null source
     * returns null before the class is looked up. Nested values are copied by recursive calls. The
     * three checked reflective exceptions print a trace and return null, while unchecked ones such
     * as NullPointerException or ClassCastException leave the method.
     */
    public static Object deepCopy(String classname, Object srcBean){
        Object destBean = null;
        if(srcBean == null){
            return destBean;
        }

        try {
            // classname must be a binary name that Class.forName can load, such as
            // java.lang.Integer, or [Ljava.lang.String; for a String array; a primitive name such
            // as int cannot be loaded and ends in ClassNotFoundException and a null result.
            Class cls4class = Class.forName(classname);
            Class cls4src = srcBean.getClass();
            //如果是int类型
            if((cls4class.isAssignableFrom(int.class) || cls4class.isAssignableFrom(Integer.class))
                    && (cls4src.isAssignableFrom(int.class) || cls4src.isAssignableFrom(Integer.class))){
                // Integer, String, Boolean and Float objects cannot change, so returning the
                // source object itself gives a full copy; the same reasoning holds for the three
                // branches below.
                destBean = srcBean;
                return destBean;
            }
            //如果是String类型
            if(cls4class.isAssignableFrom(String.class )&&cls4src.isAssignableFrom(String.class)){
                destBean = srcBean;
                return destBean;
            }
            //如果是boolean类型
            if((cls4class.isAssignableFrom(boolean.class) || cls4class.isAssignableFrom(Boolean.class)) &&
                    (cls4src.isAssignableFrom(boolean.class) || cls4src.isAssignableFrom(Boolean.class))){
                destBean = srcBean;
                return destBean;
            }
            //如果是float类型
            if((cls4class.isAssignableFrom(float.class) || cls4class.isAssignableFrom(Float.class)) &&
                    (cls4src.isAssignableFrom(float.class) || cls4src.isAssignableFrom(Float.class))){
                destBean = srcBean;
                return destBean;
            }
            if(cls4class.isAssignableFrom(Date.class) && cls4src.isAssignableFrom(Date.class)){
                // A Date can be changed through setTime, so a new Date with the same millisecond
                // value is made instead of sharing the source.
                destBean = new Date(((Date)srcBean).getTime());
                return destBean;
            }
            // Taken only when both classes are arrays with the very same component type; an int[]
            // target with an Integer[] source skips this branch. Primitive elements are copied by
            // value through Array.get and Array.set. Object elements are copied recursively under
            // the component's class name, and a null element stays null because of the check at
            // the top.
            if(cls4class.getComponentType() != null && cls4class.getComponentType() == cls4src.getComponentType()){
                //如果是数组类型
                int size = Array.getLength(srcBean);
                Class mClass = cls4class.getComponentType();
                // getName gives the full name, for example java.lang.String, which the recursive
                // call hands to Class.forName.
                String classNameNoPackage = mClass.getName();
                destBean = Array.newInstance(mClass, size);
                for(int i=0; i<size; i++){
                    Array.set(destBean, i, mClass.isPrimitive() ? Array.get(srcBean, i) : deepCopy(classNameNoPackage, Array.get(srcBean, i)));
                }
                return destBean;
            }
            // The target class is instantiated here only to test its kind, so it needs an
            // accessible no-argument constructor. An interface such as java.util.List or an
            // abstract class throws InstantiationException, and the copy is null. Each case past
            // this point builds the target twice, here and again in its own branch.
            if(cls4class.newInstance() instanceof Collection){
                //如果是Collection类型
                destBean = cls4class.newInstance();
                Object object = null;
                Class mclass = null;
                String classNameNoPackage = null;
                // srcBean is cast to Collection without a check. Each element is copied under its
                // own runtime class name, so a list holding Integer and String items keeps each
                // type. A null element fails on getClass with a NullPointerException that is not
                // caught here.
                Iterator iterator = ((Collection<?>)srcBean).iterator();
                while (iterator.hasNext()) {
                    object = iterator.next();
                    mclass = object.getClass();
                    classNameNoPackage = mclass.getName();
                    ((Collection<Object>)destBean).add(deepCopy(classNameNoPackage,object));
                }
                return destBean;
            }
            // The source's runtime class must be a supertype of HashMap, so a LinkedHashMap source
            // fails this test and falls through to the field-by-field case.
            if(cls4class.isAssignableFrom(HashMap.class) && cls4src.isAssignableFrom(HashMap.class)){
                //如果是Map类型
                Set<Map.Entry<Object, Object>> set = null;
                Iterator<Map.Entry<Object, Object>> iterator = null;
                Map.Entry<Object, Object> entry = null;
                // The new map comes from the target class. An interface name such as java.util.Map
                // never gets this far, because the instantiation test above already failed for it.
                destBean = cls4class.newInstance();
                set = ((HashMap<Object, Object>)srcBean).entrySet();

                iterator = set.iterator();
                while (iterator.hasNext()) {
                    // Keys and values are each copied under their own runtime class, so a null key
                    // or value throws NullPointerException from getClass.
                    entry = iterator.next();
                    ((HashMap<Object, Object>)destBean).put(
                            deepCopy(entry.getKey().getClass().getName(), entry.getKey()),deepCopy(entry.getValue().getClass().getName(), entry.getValue()));
                }
                return destBean;
            }
            //如果是普通对象类型普通
            destBean = cls4class.newInstance();
            Field fields[] = cls4class.getDeclaredFields();
            for(Field field:fields){
                // A class's constants are no part of a copy; a Java VM refuses to set a static
                // final field, which left the whole copy null.
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                Class<?> type =  field.getType();
                String classNameSimple = type.getName();
                String fieldName = field.getName();
                Field _field = null;
                try {
                    // The source field is looked up among its runtime class's own declared fields,
                    // so a field the source only inherits is not found and is skipped.
                    _field = srcBean.getClass().getDeclaredField(fieldName);
                } catch (NoSuchFieldException e) {
                    continue;
                    //如果srcBean中对应的类没有所给的属性名，则直接进入下一个循环
                }

                // Types must match exactly. An int field in one class and an Integer field of the
                // same name in the other are not copied, and the target keeps its default.
                if(type != _field.getType()){
                    continue;
                }
                if (!_field.isAccessible()) {
                    _field.setAccessible(true);
                }
                // Each test asks whether the field type is a supertype of the listed class. A
                // field declared as Object, Number, Comparable or Serializable is therefore also
                // caught here, since each is a supertype of Integer, and its value is shared
                // rather than copied.
                if(type.isAssignableFrom(int.class) ||
                        type.isAssignableFrom(Integer.class)){
                    //如果是int类型
                    field.set(destBean, _field.get(srcBean));
                }
                else if(type.isAssignableFrom(String.class)){
                    //如果是String类型
                    field.set(destBean, _field.get(srcBean));
                }
                else if(type.isAssignableFrom(boolean.class) ||
                        type.isAssignableFrom(Boolean.class)){
                    //如果是boolen类型
                    field.set(destBean, _field.get(srcBean));
                }
                else if(type.isAssignableFrom(float.class) ||
                        type.isAssignableFrom(Float.class)){
                    //如果是Float类型
                    field.set(destBean, _field.get(srcBean));
                }
                else if(type.isAssignableFrom(Date.class)){
                    // A non-null Date field gets a new Date, so the copy does not share a mutable
                    // object with the source.
                    Date srcDate = (Date)(_field.get(srcBean));
                    field.set(destBean, srcDate == null ? null : new Date(srcDate.getTime()));
                }
                else if(type.getComponentType() != null){
                    //如果是数组
                    Object otherObject = _field.get(srcBean);
                    // Array.getLength rejects a null value with IllegalArgumentException, which
                    // the catch blocks below do not handle, so a null array field ends the whole
                    // copy with that exception. Elements are copied as in the top-level array
                    // case.
                    int size = Array.getLength(otherObject);
                    Class mClass = type.getComponentType();
                    String classNameNoPackage = mClass.getName();
                    Object targetArray = Array.newInstance(mClass, size);
                    for(int i=0; i<size; i++){
                        Array.set(targetArray, i, mClass.isPrimitive() ? Array.get(otherObject, i) : deepCopy(classNameNoPackage, Array.get(otherObject, i)));
                    }
                    field.set(destBean, targetArray);
                }
                else if(type.isAssignableFrom(HashMap.class)){

                    //如果是Map类型
                    Set<Map.Entry<Object, Object>> set = null;
                    Iterator<Map.Entry<Object, Object>> iterator = null;
                    Map.Entry<Object, Object> entry = null;

                    // The map is made from the field's declared type, so the field must be
                    // declared as a concrete class such as HashMap. Declared as Map, it throws
                    // InstantiationException and the whole copy is null. A null map field throws
                    // NullPointerException at entrySet.
                    HashMap<Object, Object> map = (HashMap<Object, Object>) type.newInstance();
                    Object otherObject = _field.get(srcBean);

                    set = ((HashMap<Object, Object>)otherObject).entrySet();

                    iterator = set.iterator();
                    while (iterator.hasNext()) {
                        entry = iterator.next();
                        map.put(
                                deepCopy(entry.getKey().getClass().getName(), entry.getKey()),deepCopy(entry.getValue().getClass().getName(), entry.getValue()));
                    }
                    field.set(destBean, map);

                }
                else if(type.isPrimitive() || type == Long.class || type == Double.class){
                    // Reached by the remaining primitive types, such as long, double, short, byte
                    // and char, and by Long and Double fields; their values are copied as they
                    // are.
                    field.set(destBean, _field.get(srcBean));
                }
                else if(Collection.class.isAssignableFrom(type)){
                    //如果是Collection类型
                    Collection<Object> collection = (Collection<Object>) type.newInstance();
                    Iterator<?> iterator = null;
                    Object object = null;
                    Class mclass = null;
                    String classNameNoPackage = null;
                    Collection<?> srcCollection = (Collection<?>)_field.get(srcBean);
                    if(srcCollection!=null){
                        iterator = srcCollection.iterator();
                        while (iterator.hasNext()) {
                            object = iterator.next();
                            mclass = object.getClass();
                            classNameNoPackage = mclass.getName();
                            collection.add(deepCopy(classNameNoPackage,object));
                        }
                        field.set(destBean, collection);
                    }
                    else{
                        // A null source collection leaves the copied field null as well.
                        field.set(destBean, null);
                    }
                }
                else{
                    //如果是普通对象
                    field.set(destBean, deepCopy(classNameSimple, _field.get(srcBean)));
                }
            }
        } catch (ClassNotFoundException e) {
            // The three checked reflective exceptions are printed and turn the whole result into
            // null, even when some fields had already been copied.
            e.printStackTrace();
            destBean = null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            destBean = null;
        } catch (InstantiationException e) {
            e.printStackTrace();
            destBean = null;
        }
        return destBean;
    }
    /**
     * Builds an instance of classname from rootElement, testing the class in the same order as
     * deepCopy. Scalar types read the element's text, arrays take one slot per child, a top-level
     * Collection or HashMap gives null, and any other class is filled field by field with
     * recursion. ClassNotFoundException, IllegalAccessException and InstantiationException are
     * printed and give null; other exceptions, such as a NumberFormatException from an attribute,
     * reach the caller.
     */
    private Object buildBeanFromXml(String classname, BXmlElement rootElement){
        Object bean = null;
        AspLog.d("DataBaseManager", "getBeanByXml, classname = "+classname);
        try {
            Class cls4class = Class.forName(classname);
            //如果是int类型
            if(cls4class.isAssignableFrom(int.class) || cls4class.isAssignableFrom(Integer.class)){
                // A missing or unreadable value gives 0 here, not null, because readIntContent
                // returns an int; the boolean and float readers below likewise give false and 0.
                bean = readIntContent(rootElement);
            }
            //如果是String类型
            else if(cls4class.isAssignableFrom(String.class)){
                bean = readStringContent(rootElement);
            }
            //如果是boolean类型
            else if(cls4class.isAssignableFrom(boolean.class) || cls4class.isAssignableFrom(Boolean.class) ){
                bean = readBooleanContent(rootElement);
            }
            //如果是float类型
            else if(cls4class.isAssignableFrom(float.class) || cls4class.isAssignableFrom(Float.class)){
                bean = readFloatContent(rootElement);
            }
            else if(cls4class.isAssignableFrom(Date.class)){
                bean = readDateContent(rootElement);
            }
            //如果是数组类型
            else if(cls4class.getComponentType() != null){
                // Each child of rootElement becomes one array slot in document order, so an
                // element with two children read as an Integer array gives two entries.
                // wrapperName turns an int, boolean or float component into its wrapper name so
                // that Class.forName in the recursive call can load it; Array.set then unboxes
                // each result into the primitive array.
                int size = rootElement.getChildren().size();
                Class mClass = cls4class.getComponentType();
                String classNameNoPackage = wrapperName(mClass);
                bean = Array.newInstance(mClass, size);
                for(int i=0; i<size; i++){
                    Array.set(bean, i, buildBeanFromXml(classNameNoPackage, rootElement.getChildrenElement(i)));
                }
            }
            else if(cls4class.newInstance() instanceof Collection){
                // 顶层的Collection不解析，返回null
            }
            else if(cls4class.isAssignableFrom(HashMap.class)){
                // 顶层的Map不解析，返回null
            }
            else{
                //如果是普通对象类型普通
                bean = cls4class.newInstance();
                Field fields[] = cls4class.getDeclaredFields();
                Class<?> fieldCls ;
                String fieldName ;
                String fieldType;
                // element starts as rootElement and can move once (see below), so later fields may
                // be searched for under a different element than the first.
                BXmlElement element = rootElement;
                for(Field field:fields){
                    if (!field.isAccessible()) {
                        field.setAccessible(true);
                    }
                    fieldCls =  field.getType();
                    fieldType = fieldCls.getName();
                    fieldName = field.getName();

                    // A direct child with the field's name is preferred; getElement is tried only
                    // when there is none.
                    BXmlElement subElement = element.getDirectElement(fieldName);
                    if(subElement == null)
                    {
                        subElement = element.getElement(fieldName);
                    }

                    if(subElement == null)
                    {
                        // With no element found, an attribute of the current element named after
                        // the field is used. Only int, String, boolean and float fields read
                        // attributes; other types keep their defaults. Integer.parseInt and
                        // Float.parseFloat are not guarded, so count="abc" throws
                        // NumberFormatException out of this method and out of getBeanByData, while
                        // Boolean.valueOf turns anything but true in any letter case into false.
                        String value = element.getAttributeValue(fieldName);//寻找当前对象的属性值
                        if(value != null)
                        {
                            //读属性;
                            if(fieldCls.isAssignableFrom(int.class) ||
                                    fieldCls.isAssignableFrom(Integer.class)){
                                //如果是int类型
                                field.set(bean, Integer.parseInt(value));
                            }
                            else if(fieldCls.isAssignableFrom(String.class)){
                                //如果是String类型
                                field.set(bean,String.valueOf(value));
                            }
                            else if(fieldCls.isAssignableFrom(boolean.class) ||
                                    fieldCls.isAssignableFrom(Boolean.class)){
                                //如果是boolen类型
                                field.set(bean, Boolean.valueOf(value));
                            }
                            else if(fieldCls.isAssignableFrom(float.class) ||
                                    fieldCls.isAssignableFrom(Float.class)){
                                //如果是Float类型
                                field.set(bean, Float.parseFloat(value));
                            }
                        }
                    }
                    else
                    {
                        // When the search element has no parent, it is replaced by the parent of
                        // the first sub-element found. Every later field, including the direct
                        // lookups for collections, is then searched for under that element.
                        if(element.parent == null)
                        {
                            element = subElement.parent;
                        }
                        // Element values go through the read helpers, so a missing or bad number
                        // gives 0, a missing boolean false and a missing string null, instead of
                        // the exception the attribute path throws.
                        if(fieldCls.isAssignableFrom(int.class) ||
                                fieldCls.isAssignableFrom(Integer.class)){
                            //如果是int类型
                            field.set(bean, readIntContent(subElement));
                        }
                        else if(fieldCls.isAssignableFrom(String.class)){
                            //如果是String类型
                            field.set(bean, readStringContent(subElement));
                        }
                        else if(fieldCls.isAssignableFrom(boolean.class) ||
                                fieldCls.isAssignableFrom(Boolean.class)){
                            //如果是boolen类型
                            field.set(bean, readBooleanContent(subElement));
                        }
                        else if(fieldCls.isAssignableFrom(float.class) ||
                                fieldCls.isAssignableFrom(Float.class)){
                            //如果是Float类型
                            field.set(bean, readFloatContent(subElement));
                        }
                        else if(fieldCls.isAssignableFrom(Date.class)){
                            //如果是Date类型
                            field.set(bean, readDateContent(subElement));
                            AspLog.d("DataBaseManager", fieldName+"是Date类型");
                        }
                        else if(fieldCls.getComponentType() != null){
                            //如果是数组
                            int size = subElement.getChildren().size();
                            Class mClass = fieldCls.getComponentType();
                            String classNameNoPackage = wrapperName(mClass);
                            Object targetArray = Array.newInstance(mClass, size);

                            for(int i=0; i<size; i++){
                                Array.set(targetArray, i, buildBeanFromXml(classNameNoPackage, subElement.getChildrenElement(i)));
                            }
                            field.set(bean, targetArray);
                            System.out.println(fieldName+"是"+fieldCls.getComponentType().getName()+"类型的数组");
                        }
                        else if(fieldCls.isAssignableFrom(HashMap.class)){

                            //如果是Map类型
                            fieldCls.newInstance();
                            AspLog.d("DataBaseManager", fieldName+"是Map类型");
                        }
                        else if(fieldCls.isAssignableFrom(long.class) ||
                                fieldCls.isAssignableFrom(Long.class)){
                            // long and double fields are only read from elements; the attribute
                            // branch above has no case for these types.
                            field.set(bean, readLongContent(subElement));
                        }
                        else if(fieldCls.isAssignableFrom(double.class) ||
                                fieldCls.isAssignableFrom(Double.class)){
                            field.set(bean, readDoubleContent(subElement));
                        }
                        else if(Collection.class.isAssignableFrom(fieldCls)){
                            //如果是Collection类型
                            final Collection collection = (Collection)(fieldCls.newInstance());
                            Vector<BXmlElement> direct = null;
                            // direct holds every direct child of the search element named after
                            // the field, which can be more than the single subElement found above.
                            direct = element.getDirectElements(fieldName);

                            Type genericFieldType =  field.getGenericType();
                            AspLog.d("DataBaseManager", "type instanceof ParameterizedType, type instanceof "+genericFieldType);
                            // The item class comes from the field's generic type, so the field
                            // must be declared with a class argument such as Vector<NBookmark>; a
                            // raw type fails the ParameterizedType cast with ClassCastException.
                            String linkedListClassName =  (((Class<?>)(((ParameterizedType)genericFieldType).getActualTypeArguments()[0])).getName());
                            AspLog.d("DataBaseManager", "listmemberclassname = "+ linkedListClassName);

                            // With no direct match, for example when subElement came only from the
                            // getElement fallback, the field is never set and keeps its
                            // constructor value.
                            if(direct.size() > 0)
                            {
                                // Two layouts are told apart. A single match that has children and
                                // no attributes is a wrapper, and each of its children becomes one
                                // item: for a field named books, <books><book/><book/></books>
                                // gives two items. Otherwise each matching element is itself an
                                // item, so <books id="1"/><books id="2"/> gives two items read
                                // from their attributes. A single match carrying attributes is one
                                // item even if it has children.
                                if(direct.size() == 1 && direct.elementAt(0).getChildren().size() > 0 && direct.elementAt(0).getAttributeCounts() == 0)
                                {
                                    int size = subElement.getChildren().size();
                                    for(int i=0; i<size; i++){
                                        collection.add(buildBeanFromXml(linkedListClassName, subElement.getChildrenElement(i)));
                                    }
                                }
                                else if(direct.size() > 0)
                                {
                                    for(BXmlElement subele:direct){
                                        collection.add(buildBeanFromXml(linkedListClassName, subele));
                                    }
                                }
                                AspLog.d("DataBaseManager", fieldName+"是Collection类型");
                                field.set(bean, collection);
                            }
                        }
                        else{
                            //如果是普通对象
                            field.set(bean, buildBeanFromXml(fieldType, subElement));
                        }

                    }
                }
            }
        } catch (ClassNotFoundException e) {
            // A reflective failure in this call discards the partly filled bean and returns null;
            // failures in nested calls only null out the nested value.
            e.printStackTrace();
            bean = null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            bean = null;
        } catch (InstantiationException e) {
            e.printStackTrace();
            bean = null;
        }
        return bean;
    }

    /**
     * 解析内容信息
     */

    public NContentInfo explainGetContentInfo(String contentxml) {

        // Reads a content-detail response. Every scalar field is looked up with getElement on the
        // root by its own name and read by a typed helper, so missing elements leave null, 0 or
        // false rather than failing. Any exception, including a parse error, discards everything
        // and returns null.
        NContentInfo info = null;
        AspLog.v("DataBaseManager", "explainGetContentInfo=" + contentxml);
        try {
            BXmlElement rootElement = new BXmlElement();
            rootElement = BXmlDriver.loadXML(new StringReader(contentxml),
                    rootElement,-1);
            /* 新建rsp的对象 */
            info = new NContentInfo();
            /* 获取contentInfo */
            info.contentID = readStringContent(rootElement.getElement("contentID"));
            info.contentName = readStringContent(rootElement.getElement("contentName"));
            info.contentType = readStringContent(rootElement.getElement("contentType"));
            info.bigLogo = readStringContent(rootElement.getElement("bigLogo"));
            info.smallLogo = readStringContent(rootElement.getElement("smallLogo"));
            info.bookmarkID = readStringContent(rootElement.getElement("bookmarkID"));
            info.chapterID = readStringContent(rootElement.getElement("chapterID"));
            info.chapterName = readStringContent(rootElement.getElement("chapterName"));
            info.position = readIntContent(rootElement.getElement("position"));
            info.authorName = readStringContent(rootElement.getElement("authorName"));
            info.isSerial = readBooleanContent(rootElement.getElement("isSerial"));
            info.authorID = readStringContent(rootElement.getElement("authorID"));
            info.description = readStringContent(rootElement.getElement("description"));
            info.longDescription = readStringContent(rootElement.getElement("longDescription"));
            info.mark = readStringContent(rootElement.getElement("mark"));
            info.myMark = readStringContent(rootElement.getElement("myMark"));
            info.markUsersCount = readIntContent(rootElement.getElement("markUsersCount"));
            info.contentMark = readStringContent(rootElement.getElement("contentMark"));
            info.clickValue = readIntContent(rootElement.getElement("clickValue"));
            info.subscriptionValue = readIntContent(rootElement.getElement("subscriptionValue"));
            info.commentValue = readIntContent(rootElement.getElement("commentValue"));
            info.recommendedValue = readIntContent(rootElement.getElement("recommendedValue"));
            info.flowerValue = readIntContent(rootElement.getElement("flowerValue"));
            info.favoriteValue = readIntContent(rootElement.getElement("favoriteValue"));
            info.readerValue = readIntContent(rootElement.getElement("readerValue"));
            info.monthlyTicketValue = readIntContent(rootElement.getElement("monthlyTicketValue"));
            info.listenerValue = readIntContent(rootElement.getElement("listenerValue"));
            info.totalTime = readIntContent(rootElement.getElement("totalTime"));
            info.speakerID = readStringContent(rootElement.getElement("speakerID"));
            info.speaker = readStringContent(rootElement.getElement("speaker"));
            info.canDownload = readBooleanContent(rootElement.getElement("canDownload"));
            info.canBookUpdate = readBooleanContent(rootElement.getElement("canBookUpdate"));
            info.chargeMode = readStringContent(rootElement.getElement("chargeMode"));
            info.chargeDesc = readStringContent(rootElement.getElement("chargeDesc"));
            info.fascicleDesc = readStringContent(rootElement.getElement("fascicleDesc"));
            info.contentSize = readStringContent(rootElement.getElement("contentSize"));
            info.wapURL = readStringContent(rootElement.getElement("wapURL"));
            info.LastestChapter = readStringContent(rootElement.getElement("LastestChapter"));
            info.chapterSize = readStringContent(rootElement.getElement("chapterSize"));
            info.totalChapterCount = readIntContent(rootElement.getElement("totalChapterCount"));
            info.serialContentCount = readIntContent(rootElement.getElement("serialContentCount"));
            info.serialID = readStringContent(rootElement.getElement("serialID"));
            info.serialName = readStringContent(rootElement.getElement("serialName"));
            info.isFinished = readStringContent(rootElement.getElement("isFinished"));
            info.isUpdate = readStringContent(rootElement.getElement("isUpdate"));
            info.publisher = readStringContent(rootElement.getElement("publisher"));
            info.isbn = readStringContent(rootElement.getElement("isbn"));
            info.validity = readStringContent(rootElement.getElement("validity"));
            info.infomation = readStringContent(rootElement.getElement("infomation"));
            info.count = readStringContent(rootElement.getElement("count"));
            // SerialContentList is read here as text and again below as a list of items; both
            // results are kept.
            info.SerialContentList = readStringContent(rootElement.getElement("SerialContentList"));
            info.isMore = readStringContent(rootElement.getElement("isMore"));
            info.freeChapterSize = readStringContent(rootElement.getElement("freeChapterSize"));
            info.canMagazineUpdate = readBooleanContent(rootElement.getElement("canMagazineUpdate"));
            info.hasPhysicalContent = readStringContent(rootElement.getElement("hasPhysicalContent"));
            info.physicalContentID = readStringContent(rootElement.getElement("physicalContentID"));

            info.CatalogInfo = readStringContent(rootElement.getElement("CatalogInfo"));
            info.catalogID = readStringContent(rootElement.getElement("catalogID"));
            info.catalogType = readStringContent(rootElement.getElement("catalogType"));
            info.isOrdered = readBooleanContent(rootElement.getElement("isOrdered"));
            info.containBookBar = readBooleanContent(rootElement.getElement("containBookBar"));
            info.breedID = readStringContent(rootElement.getElement("breedID"));
            info.breedName = readStringContent(rootElement.getElement("breedName"));
            // Volumes are nested two levels deep. Each child of VolumnInfoList is one volume,
            // whatever its tag, and each child of that volume's ChapterInfoList is one chapter,
            // added to the volume in document order.
            BXmlElement subElement2 = rootElement.getElement("VolumnInfoList");
            BXmlElement chapterelement = null;
            if(subElement2!=null)
            {
                for (int i = 0; i < subElement2.getChildren().size(); i++) {
                    chapterelement = subElement2.getChildrenElement(i);
                    VolumnData volunmdata = new VolumnData();
                    {
                        volunmdata.volumnname = readStringContent(chapterelement.getElement("volumnName"));

                        BXmlElement chapterelement2 = chapterelement.getElement("ChapterInfoList");
                        if (chapterelement2 != null) {
                            for (int j = 0; j < chapterelement2.getChildren()
                                    .size(); j++) {
                                BXmlElement chapterelement3 = chapterelement2.getChildrenElement(j);
                                ChapterInfo chapinfo = new ChapterInfo();
                                chapinfo.chapterID = readStringContent(chapterelement3.getElement("chapterID"));
                                chapinfo.chaptername = readStringContent(chapterelement3.getElement("chapterName"));
                                // A chapter's type is numeric and falls back to 0 when absent; its
                                // other fields stay null when absent.
                                chapinfo.type = readIntContent(chapterelement3.getElement("type"));
                                chapinfo.chapterSize = readStringContent(chapterelement3.getElement("chapterSize"));
                                volunmdata.mChapterInfoList.add(chapinfo);
                            }
                        }
                    }
                    info.mVolumnInfoList.add(volunmdata);
                }
            }

            // subElement2 and chapterelement are reused for each list. Every list element is
            // optional, and an absent one leaves the matching list as the new NContentInfo created
            // it.
            subElement2 = rootElement.getElement("SerialContentList");
            if (subElement2 != null) {
                for (int i = 0; i < subElement2.getChildren().size(); i++) {
                    chapterelement = subElement2.getChildrenElement(i);
                    NSerialContentInfo bean = new NSerialContentInfo();
                    {
                        bean.contentID = readStringContent(chapterelement.getElement("contentID"));
                        bean.contentName = readStringContent(chapterelement.getElement("contentName"));
                        bean.isLastest = readBooleanContent(chapterelement.getElement("isLastest"));
                    }
                    info.mSerialContentList.add(bean);
                }
            }

            // Blocks nest like volumes: each child of BlockList is a block, and each child of that
            // block's BlockContentList is one of its entries.
            subElement2 = rootElement.getElement("BlockList");
            if (subElement2 != null) {
                for (int i = 0; i < subElement2.getChildren().size(); i++) {
                    chapterelement = subElement2.getChildrenElement(i);
                    NBlock block = new NBlock();
                    {
                        block.blockName = readStringContent(chapterelement.getElement("blockName"));

                        BXmlElement chapterelement2 = chapterelement .getElement("BlockContentList");

                        if (chapterelement2 != null) {
                            for (int j = 0; j < chapterelement2.getChildren().size(); j++) {
                                BXmlElement chapterelement3 = chapterelement2.getChildrenElement(j);
                                NBlockContent blockContent = new NBlockContent();
                                blockContent.contentID = readStringContent(chapterelement3.getElement("contentID"));
                                blockContent.contentName = readStringContent(chapterelement3.getElement("contentName"));
                                blockContent.readerNumber = readStringContent(chapterelement3.getElement("readerNumber"));
                                block.mBlockContentList.add(blockContent);
                            }
                        }
                    }
                    info.mBlockList.add(block);
                }
            }
            // Cp prices and magazine chapters are flat lists, one item per child element in
            // document order.
            BXmlElement subElement3 = rootElement.getElement("CpPriceList");
            if (subElement3 != null) {
                for (int i = 0; i < subElement3.getChildren().size(); i++) {
                    chapterelement = subElement3.getChildrenElement(i);
                    NCpPrice cpbean = new NCpPrice();
                    {
                        cpbean.cpId = readStringContent(chapterelement.getElement("cpId"));
                        cpbean.cpName = readStringContent(chapterelement.getElement("cpName"));
                        cpbean.bookPrice = readStringContent(chapterelement.getElement("bookPrice"));
                        cpbean.cpDiscount = readStringContent(chapterelement.getElement("cpDiscount"));
                    }
                    info.mCpPriceList.add(cpbean);
                }
            }
            BXmlElement magazineChapterList = rootElement.getElement("MagazineChapterList");
            if(magazineChapterList != null) {
                for(int i = 0; i < magazineChapterList.getChildren().size(); i++) {
                    chapterelement = magazineChapterList.getChildrenElement(i);
                    NMagazineChapterInfo mNMagazineChapterInfo = new NMagazineChapterInfo();
                    // Each magazine chapter's numeric fields default to 0 when missing, so a
                    // chapter with no charge element reads as charge 0.
                    mNMagazineChapterInfo.title = readStringContent(chapterelement.getElement("title"));
                    mNMagazineChapterInfo.index = readIntContent(chapterelement.getElement("index"));
                    mNMagazineChapterInfo.start = readIntContent(chapterelement.getElement("start"));
                    mNMagazineChapterInfo.count = readIntContent(chapterelement.getElement("count"));
                    mNMagazineChapterInfo.charge = readIntContent(chapterelement.getElement("charge"));
                    info.mMagazineChapterList.add(mNMagazineChapterInfo);
                }
            }
        } catch (Exception e) {
            info = null;
            e.printStackTrace();
        }
        return info;
    }

    /**
     * 获取章节信息
     */
    public NetGetChapterInfo explainGetChapterInfo(String contentxml) {

        // Parses one chapter response. PrevChapter and NextChapter stay null when their elements
        // are absent and are filled from the same seven child names when present. PageList gives
        // one PageInformation per child. Any exception makes the result null.
        NetGetChapterInfo info = null;
        AspLog.v("DataBaseManager", "explainGetChapterList=" + contentxml);
        try {
            BXmlElement rootElement = new BXmlElement();
            rootElement = BXmlDriver.loadXML(new StringReader(contentxml),
                    rootElement,-1);
            /* 新建rsp的对象 */
            info = new NetGetChapterInfo();
            info.pageOrder = readIntContent(rootElement.getElement("pageOrder"));
            info.chapterID = readStringContent(rootElement.getElement("chapterID"));
            info.chapterName = readStringContent(rootElement.getElement("chapterName"));
            info.fascicleID = readStringContent(rootElement.getElement("fascicleID"));
            info.totalCount = readIntContent(rootElement.getElement("totalCount"));
            info.totalPage = readIntContent(rootElement.getElement("totalPage"));
            info.type = readIntContent(rootElement.getElement("type"));
            info.content = readStringContent(rootElement.getElement("content"));
            info.audioBookDescription = readStringContent(rootElement.getElement("audioBookDescription"));
            info.chapterTotalTime = readIntContent(rootElement.getElement("chapterTotalTime"));
            info.description = readStringContent(rootElement.getElement("description"));
            // isFinished is read as a number here, while explainGetContentInfo reads an element of
            // the same name as text.
            info.isFinished = readIntContent(rootElement.getElement("isFinished"));
            info.contentChargeMode = readIntContent(rootElement.getElement("contentChargeMode"));
            info.isMixed = readStringContent(rootElement.getElement("isMixed"));
            BXmlElement textElement = rootElement.getElement("PrevChapter");
            if(textElement != null)
            {
                info.PrevChapter = new NChapterInfo();
                info.PrevChapter.chapterID = readStringContent(textElement.getElement("chapterID"));
                info.PrevChapter.chapterName = readStringContent(textElement.getElement("chapterName"));
                info.PrevChapter.type = readIntContent(textElement.getElement("type"));
                info.PrevChapter.chapterSize = readStringContent(textElement.getElement("chapterSize"));
                info.PrevChapter.chargeMode = readStringContent(textElement.getElement("chargeMode"));
                info.PrevChapter.productId = readStringContent(textElement.getElement("productId"));
                info.PrevChapter.price = readStringContent(textElement.getElement("price"));
            }
            textElement = rootElement.getElement("NextChapter");
            if(textElement != null)
            {
                info.NextChapter = new NChapterInfo();
                info.NextChapter.chapterID = readStringContent(textElement.getElement("chapterID"));
                info.NextChapter.chapterName = readStringContent(textElement.getElement("chapterName"));
                info.NextChapter.type = readIntContent(textElement.getElement("type"));
                info.NextChapter.chapterSize = readStringContent(textElement.getElement("chapterSize"));
                info.NextChapter.chargeMode = readStringContent(textElement.getElement("chargeMode"));
                info.NextChapter.productId = readStringContent(textElement.getElement("productId"));
                info.NextChapter.price = readStringContent(textElement.getElement("price"));
            }

            BXmlElement subElement2 = rootElement.getElement("PageList");
            if (subElement2 != null) {
                for (int i = 0; i < subElement2.getChildren().size(); i++) {
                    BXmlElement staxElement = subElement2.getChildrenElement(i);
                    PageInformation bean = new PageInformation();
                    {
                        bean.count = readIntContent(staxElement.getElement("count"));
                        bean.offset = readIntContent(staxElement.getElement("offset"));
                        bean.order = readIntContent(staxElement.getElement("order"));
                    }
                    info.PageList.add(bean);
                }
            }
        } catch (Exception e) {
            info = null;
            e.printStackTrace();
        }
        return info;
    }
    /**
     * Collects one NBookmark per child of BookmarkList, in document order. With no BookmarkList,
     * the list stays as the new AddUserBookmarkRsp created it. Any exception makes the result
     * null.
     */
    public AddUserBookmarkRsp explainAddUserBookmark(String  contentxml) {
        AddUserBookmarkRsp info = null;
        AspLog.v("DataBaseManager", "explainAddUserBookmark=" + contentxml);
        try {
            BXmlElement rootElement = new BXmlElement();
            rootElement = BXmlDriver.loadXML(new StringReader(contentxml),
                    rootElement,-1);
            /* 新建rsp的对象 */
            info = new AddUserBookmarkRsp();
            /* 获取BookmarkList */
            BXmlElement subElement = rootElement.getElement("BookmarkList");
            if (subElement != null) {
                for (int i = 0; i < subElement.getChildren().size(); i++) {
                    BXmlElement staxelement3 = subElement.getChildrenElement(i);
                    NBookmark nuserinfo = new NBookmark();
                    {
                        nuserinfo.bookmarkID = readStringContent(staxelement3.getElement("bookmarkID"));
                        nuserinfo.chapterID = readStringContent(staxelement3.getElement("chapterID"));
                        nuserinfo.chapterName = readStringContent(staxelement3.getElement("chapterName"));
                        nuserinfo.position = readIntContent(staxelement3.getElement("position"));
                        nuserinfo.isUpdate = readStringContent(staxelement3.getElement("isUpdate"));
                    }
                    info.BookmarkList.add(nuserinfo);
                }
            }
        } catch (Exception e) {
            info = null;
            e.printStackTrace();
        }
        return info;
    }


    /**
     * Reads the product details of a content item. ProductInfo, CatalogInfo and FascicleInfo are
     * each optional and stay null when absent. price is read as a float, so "2.5" gives 2.5f and a
     * missing price gives 0. Unlike the bookmark and content methods, this one does not log the
     * incoming XML.
     */
    public GetContentProductInfoRsp explainGetContentProductInfo(String  contentxml){
        GetContentProductInfoRsp info = null;
        try {
            BXmlElement rootElement = new BXmlElement();
            rootElement = BXmlDriver.loadXML(new StringReader(contentxml),
                    rootElement,-1);
            info = new GetContentProductInfoRsp();
            info.chargeMode = readStringContent(rootElement.getElement("chargeMode"));
            info.couponInfo = readStringContent(rootElement.getElement("couponInfo"));
            info.isOrdered = readBooleanContent(rootElement.getElement("isOrdered"));
            BXmlElement textElement = rootElement.getElement("ProductInfo");
            if(textElement != null)
            {
                ProductInfo productinfo = new ProductInfo();
                productinfo.productID = readStringContent(textElement.getElement("productID"));
                productinfo.buttonType = readIntContent(textElement.getElement("buttonType"));
                productinfo.feeDescription = readStringContent(textElement.getElement("feeDescription"));
                productinfo.chargeDesc = readStringContent(textElement.getElement("chargeDesc"));
                productinfo.price = readFloatContent(textElement.getElement("price"));
                info.productinfo = productinfo;
            }
            textElement = rootElement.getElement("CatalogInfo");
            if(textElement != null)
            {
                CatalogInfo catalogInfo = new CatalogInfo();
                catalogInfo.catalogID = readStringContent(textElement.getElement("catalogID"));
                catalogInfo.catalogName = readStringContent(textElement.getElement("catalogName"));
                catalogInfo.catalogType = readStringContent(textElement.getElement("catalogType"));
                catalogInfo.chargeDesc = readStringContent(textElement.getElement("chargeDesc"));
                catalogInfo.feeDescription = readStringContent(textElement.getElement("feeDescription"));
                info.cataloginfo = catalogInfo;
            }
            textElement = rootElement.getElement("FascicleInfo");
            if(textElement != null)
            {
                FascicleInfo fascicleInfo = new FascicleInfo();
                fascicleInfo.fascicleID = readStringContent(textElement.getElement("fascicleID"));
                fascicleInfo.productID = readStringContent(textElement.getElement("productID"));
                fascicleInfo.chargeDesc = readStringContent(textElement.getElement("chargeDesc"));
                fascicleInfo.feeDescription = readStringContent(textElement.getElement("feeDescription"));
                info.fascicleinfo = fascicleInfo;
            }
        } catch (Exception e) {
            info = null;
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Reads the same element layout as explainAddUserBookmark; only the response class differs,
     * and the log line carries the same tag text.
     */
    public AddSystemBookmarkRsp explainAddSystemBookmark(String  contentxml){
        AddSystemBookmarkRsp info = null;
        AspLog.v("DataBaseManager", "explainAddUserBookmark=" + contentxml);
        try {
            BXmlElement rootElement = new BXmlElement();
            rootElement = BXmlDriver.loadXML(new StringReader(contentxml),
                    rootElement,-1);
            /* 新建rsp的对象 */
            info = new AddSystemBookmarkRsp();
            /* 获取BookmarkList */
            BXmlElement subElement = rootElement.getElement("BookmarkList");
            if (subElement != null) {
                for (int i = 0; i < subElement.getChildren().size(); i++) {
                    BXmlElement staxelement3 = subElement.getChildrenElement(i);
                    NBookmark nuserinfo = new NBookmark();
                    {
                        nuserinfo.bookmarkID = readStringContent(staxelement3.getElement("bookmarkID"));
                        nuserinfo.chapterID = readStringContent(staxelement3.getElement("chapterID"));
                        nuserinfo.chapterName = readStringContent(staxelement3.getElement("chapterName"));
                        nuserinfo.position = readIntContent(staxelement3.getElement("position"));
                        nuserinfo.isUpdate = readStringContent(staxelement3.getElement("isUpdate"));
                    }
                    info.BookmarkList.add(nuserinfo);
                }
            }
        } catch (Exception e) {
            info = null;
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Reads text as readStringContent does, then parses it with Integer.parseInt, which accepts
     * only an optional sign and decimal digits. A null element, a missing value, text such as abc,
     * or a value past the int range such as 2147483648 all give 0, so a real 0 cannot be told
     * apart from a failure.
     */
    private static int readIntContent(BXmlElement rootElement){
        int content = 0;
        if(rootElement!=null){
            try{
                if(rootElement.getChildrenElement(0).getTagName().equalsIgnoreCase("text")){
                    content = Integer.parseInt(rootElement.getChildrenElement(0).getChildContents());
                }
                else{
                    content = Integer.parseInt(rootElement.getChildContents());
                }
            }catch(Exception e){
                AspLog.v("getIntContent", rootElement.getTagName()+" is null");
            }
        }
        return content;
    }
    /**
     * Follows the same rules as readIntContent but uses Long.parseLong, so values up to
     * 9223372036854775807 fit; anything unreadable gives 0. readDateContent depends on this.
     */
    private static long readLongContent(BXmlElement rootElement){
        long content = 0;
        if(rootElement!=null){
            try{
                if(rootElement.getChildrenElement(0).getTagName().equalsIgnoreCase("text")){
                    content = Long.parseLong(rootElement.getChildrenElement(0).getChildContents());
                }
                else{
                    content = Long.parseLong(rootElement.getChildContents());
                }
            }catch(Exception e){
                AspLog.v("getIntContent", rootElement.getTagName()+" is null");
            }
        }
        return content;
    }
    /**
     * Treats the value as milliseconds since the Unix epoch, as java.util.Date does. Only a null
     * element gives null; an element whose text is missing or not a number gives new Date(0),
     * because readLongContent turns failures into 0.
     */
    private Date readDateContent(BXmlElement rootElement){
        Date content = null;
        if(rootElement!=null){
            try{
                long time = readLongContent(rootElement);
                content = new Date(time);
            }catch(Exception e){
                AspLog.v("getStringContent", rootElement.getTagName()+" is null");
            }
        }
        return content;
    }

    /**
     * Reads the element's own child contents without the text-child check that the int and string
     * readers make. Float.parseFloat ignores leading and trailing whitespace, so " 2.5 " gives
     * 2.5f; anything unreadable gives 0.
     */
    private static float readFloatContent(BXmlElement rootElement){
        float content = 0;
        if(rootElement!=null){
            try{
                content = Float.parseFloat(rootElement.getChildContents());
            }catch(Exception e){
                AspLog.v("getIntContent", rootElement.getTagName()+" is null");
            }
        }
        return content;
    }

    /**
     * Works like readFloatContent but uses Double.parseDouble, giving 0 for a null element or
     * unreadable text.
     */
    private static double readDoubleContent(BXmlElement rootElement){
        double content = 0;
        if(rootElement!=null){
            try{
                content = Double.parseDouble(rootElement.getChildContents());
            }catch(Exception e){
                AspLog.v("getIntContent", rootElement.getTagName()+" is null");
            }
        }
        return content;
    }

    /**
     * Class.forName cannot load a primitive name such as int, so int, boolean and float become
     * java.lang.Integer, java.lang.Boolean and java.lang.Float, the classes buildBeanFromXml has
     * readers for. Any other class, such as java.lang.String, keeps its own name.
     */
    private static String wrapperName(Class<?> cls){
        if(cls == int.class) return Integer.class.getName();
        if(cls == boolean.class) return Boolean.class.getName();
        if(cls == float.class) return Float.class.getName();
        return cls.getName();
    }

    /**
     * Boolean.parseBoolean is true only for true in any letter case, so 1, yes or an empty value
     * all give false. A null element or a read error also gives false.
     */
    private static boolean readBooleanContent(BXmlElement rootElement){
        boolean content = false;
        if(rootElement!=null){
            try{
                if(rootElement.getChildrenElement(0).getTagName().equalsIgnoreCase("text")){
                    content = Boolean.parseBoolean(rootElement.getChildrenElement(0).getChildContents());
                }
                else{
                    content = Boolean.parseBoolean(rootElement.getChildContents().toLowerCase()) ;
                }
            }catch(Exception e){
                AspLog.v("getIntContent", rootElement.getTagName()+" is null");
            }
        }
        return content;
    }


    /**
     * Walks the fields ReflectHelper reports for the bean and skips those whose value is null.
     * Values of any type other than String and Integer, Vector included, add no child, so the tree
     * carries only those two kinds of field.
     */
    public BXmlElement generateBxmlByBean(String classname, Object bean) {

        // The root element is tagged with the classname argument, not the bean's own class name.
        // String and Integer fields are added as children tagged with the field name.
        BXmlElement bElement = new BXmlElement(classname);
    	
    	for(String fieldName : ReflectHelper.getDeclaredFieldNames(bean)) {
    		// Each field name is logged at error level under the tag TAG before its value is read.
    		AspLog.e("TAG", fieldName);
    		Object fieldobj = ReflectHelper.getDeclaredFieldValue(bean, fieldName);
    		if(fieldobj == null) {
    			continue;
    		}
    		
    		BXmlElement subElement = new BXmlElement(fieldName);
    		
    		if(fieldobj instanceof String) {
    			subElement.setContents(((String) fieldobj));
                bElement.addChildrenElement(subElement);
    		} else if (fieldobj instanceof Integer) {
    			// An Integer is written as its decimal text, so 42 becomes the contents 42.
    			subElement.setContents(String.valueOf(((Integer) fieldobj)));
                bElement.addChildrenElement(subElement);
    		} else if(fieldobj instanceof Vector<?>) {
                // Vector
                Vector<Object> vector = (Vector<Object>) fieldobj;
                if(vector.size() > 0) {
                    Iterator<Object> iterator = vector.iterator();
                    while(iterator.hasNext()) {
                        iterator.next().getClass().getName();
                    }
                }
            }
    	}
		return bElement;
    	
    }

}
