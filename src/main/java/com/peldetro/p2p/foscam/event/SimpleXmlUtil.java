/*
 * Converts an XML string into an instance of the given annotated class using Simple XML, with an
 * AnnotationStrategy so converter annotations on the target are honoured.
 */
package com.peldetro.p2p.foscam.event;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

public class SimpleXmlUtil {

    /**
     * xml 转换为对象
     */
    public static Object xmlToObject(String xmlStr, Class<?> cls) {
        AnnotationStrategy as = new AnnotationStrategy();
        Serializer serializer = new Persister(as);
        Object result = null;
        try {
            // Any read failure is caught and printed, so callers get null instead of an exception
            // and must check for it.
            result = serializer.read(cls, xmlStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
