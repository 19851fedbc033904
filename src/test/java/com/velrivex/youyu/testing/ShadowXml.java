/*
 * Replaces android.util.Xml.parse(InputStream, Encoding, ContentHandler) under Robolectric: each
 * call builds a new namespace-aware SAX reader that reads the stream and sends its events to the
 * given handler.
 */
package com.velrivex.youyu.testing;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Robolectric's Android has no Expat native library, so android.util.Xml.parse fails there
 * (UnsatisfiedLinkError). This host shadow parses with the JVM's SAX parser instead.
 */
@Implements(Xml.class)
public class ShadowXml {
    @Implementation
    protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler handler)
            throws IOException, SAXException {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // With namespace awareness on, startElement receives the namespace URI and local name,
            // not only the qualified name.
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(handler);
            InputSource source = new InputSource(in);
            // Encoding constant names use underscores and charset names use hyphens: UTF_8 becomes
            // UTF-8, and ISO_8859_1 becomes ISO-8859-1.
            source.setEncoding(encoding.name().replace('_', '-'));
            reader.parse(source);
        } catch (ParserConfigurationException e) {
            // Wrapping the configuration failure keeps the thrown types to those the shadowed
            // method declares.
            throw new SAXException(e);
        }
    }
}
