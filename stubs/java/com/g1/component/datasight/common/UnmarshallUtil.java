// Stand-in for the match-rule module's XML helper. Every rule configuration is written under one
// root element, matchRule, and read back as the class asked for.
package com.g1.component.datasight.common;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

public final class UnmarshallUtil {

    private static final QName ROOT = new QName("matchRule");

    private UnmarshallUtil() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static String marshall(Object object, Class<?> contextClass) throws JAXBException {
        StringWriter xml = new StringWriter();
        JAXBContext.newInstance(contextClass, object.getClass()).createMarshaller()
                .marshal(new JAXBElement(ROOT, object.getClass(), object), xml);
        return xml.toString();
    }

    public static <T> T unmarshall(String xml, Class<T> type) throws JAXBException {
        JAXBElement<T> element = JAXBContext.newInstance(type).createUnmarshaller()
                .unmarshal(new StreamSource(new StringReader(xml)), type);
        if (!ROOT.equals(element.getName())) {
            throw new JAXBException("Not a match rule: " + element.getName());
        }
        return element.getValue();
    }
}
