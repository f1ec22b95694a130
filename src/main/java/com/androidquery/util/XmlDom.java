/*
 * Wraps a DOM element and gives query, text and serialization helpers over it. The stream, byte
 * and string constructors parse a whole document with the platform DOM builder and keep its
 * document element as the root. Lookups return new XmlDom wrappers around matching elements, so
 * results can be queried the same way. The child and children lookups look only at direct
 * children. The tag and tags lookups search all descendants in document order. toString writes the
 * subtree back out through the Android XmlSerializer, optionally indented.
 */
package com.androidquery.util;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class XmlDom{
	
	/**
	 * Element that every lookup, text and serialize call starts from; wrappers returned by lookups
	 * share the same underlying DOM tree.
	 */
	private Element root;
	
	public XmlDom(Element el){
		this.root = el;
	}
	
	/**
	 * The string is turned into bytes with the platform default charset before parsing.
	 */
	public XmlDom(String str) throws SAXException{
		this(str.getBytes());
	}
	
	public XmlDom(byte[] data) throws SAXException{
		this(new ByteArrayInputStream(data));
	}
	
	/**
	 * An IOException from reading the stream is rethrown as a SAXException, so callers only handle
	 * one checked exception type.
	 */
	public XmlDom(InputStream is) throws SAXException{
		
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();; 

        // do not resolve external entities where the parser allows turning them off
        try{
        	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch(ParserConfigurationException pce){
        }

		try{	

    		DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(is);            
            root = doc.getDocumentElement();

		} catch(ParserConfigurationException pce){
		} catch (IOException e) {
			throw new SAXException(e);
		}
	}
	
	/**
	 * An indent of 0 or less leaves space null, which turns off all line breaks and padding. Any
	 * serializer error is printed and the method returns null instead of throwing.
	 */
	private String serialize(Element root, int indent){
		
        try { 
        	
            XmlSerializer ser = Xml.newSerializer();
    		StringWriter writer = new StringWriter();

            ser.setOutput(writer); 
            ser.startDocument("utf-8", null);  
        	String space = null;
        	if(indent > 0){
    			char[] arr = new char[indent];
    			Arrays.fill(arr, ' ');
    			space = new String(arr);
            }
            
        	serialize(root, ser, 0, space);
        	ser.endDocument();
        	return writer.toString();
        }catch(Exception e){
        	e.printStackTrace();
        }
        
        return null;
	}
	
	/**
	 * Writes one element and recurses into its element children at level + 1. With indent 2, a
	 * grandchild at level 2 is preceded by a newline and four spaces.
	 */
	private void serialize(Element ele, XmlSerializer ser, int level, String space) throws Exception{
		
		String tag = ele.getTagName();
		writeSpace(ser, level, space);
        ser.startTag("", tag);
        
        if(ele.hasAttributes()){
        	NamedNodeMap attrs = ele.getAttributes();
        	for(int i = 0; i < attrs.getLength(); i++){
        		Attr attr = (Attr) attrs.item(i);
        		ser.attribute("", attr.getName(), attr.getValue());
        	}
        }
        
        // Counts element children so the closing tag gets its own indented line only when nested
        // elements were written. A text-only element such as <a>x</a> stays on one line.
        int count = 0;
        
        if(ele.hasChildNodes()){
        	NodeList nl = ele.getChildNodes();
        	for(int i = 0; i < nl.getLength(); i++){
        		Node node = nl.item(i);
        		// Text is written trimmed and CDATA is written as-is. Node types not listed here,
        		// such as comments, are dropped from the output.
        		switch(node.getNodeType()){
        			case Node.CDATA_SECTION_NODE: {
        				ser.cdsect(text(node));
        				break;
        			}
        			case Node.TEXT_NODE: {
        				ser.text(text(node));
        				break;
        			}
        			case Node.ELEMENT_NODE: {
        				serialize((Element) node, ser, level + 1, space);
        				count++;
        				break;
        			}
        		}
        	}
        	if(count > 0){
        		writeSpace(ser, level, space);
        	}
        }
        
        ser.endTag("", tag);
        
	}
	
	/**
	 * Any node other than text or CDATA yields an empty string, so callers can concatenate the
	 * result without null checks.
	 */
	private String text(Node node){
		
		String text = null;
		switch(node.getNodeType()){
			case Node.CDATA_SECTION_NODE:{
				text = node.getNodeValue();
				break;
			}
			case Node.TEXT_NODE:{
				text = node.getNodeValue();
				if(text != null){
	    			text = text.trim();
	    		}
				break;
			}
		}
		
		if(text == null){
			text = "";
		}
		
		return text;
	}
	
	/**
	 * Emits nothing when indentation is off, otherwise a newline followed by the space string
	 * repeated level times.
	 */
	private void writeSpace(XmlSerializer ser, int level, String space) throws Exception{
		if(space != null){
			ser.text("\n");
    		for(int j = 0; j < level; j++){
    			ser.text(space);
    		}
		}
	}
	
	public String attr(String name){
		return root.getAttribute(name);
	}
	
	public XmlDom child(String tag){
		return child(tag, null, null);
	}
	
	/**
	 * Returns the first direct child that passes the same filters as children, or null when none
	 * does.
	 */
	public XmlDom child(String tag, String name, String value){
		
		List<XmlDom> nodes = children(tag, name, value);
		if(nodes.size() == 0){
			return null;
		}else{
			return nodes.get(0);
		}
		
	}
	
	public List<XmlDom> children(String tag){
		return children(tag, null, null);
	}
	
	public List<XmlDom> children(String tag, String name, String value){
        NodeList nl = root.getChildNodes();
        List<XmlDom> result = convert(nl, tag, name, value);
        return result;
	}
	
	/**
	 * A null tag accepts any element name. A non-null name requires that attribute to be present.
	 * A non-null value requires the attribute named by name to equal it.
	 */
	private static XmlDom convert(Node node, String tag, String name, String value) {
	    if (node.getNodeType()==Node.ELEMENT_NODE) {
	        Element element = (Element)node;

	        if(tag != null && !tag.equals(element.getTagName())) return null;
	        if(name!=null && !element.hasAttribute(name))return null;
	        if(value!=null && !value.equals(element.getAttribute(name)))return null;

	        return new XmlDom(element);
	    } else {
	        return null;
	    }
	}
	
	/** Converts NodeList to List<XmlDom>. */
	private static List<XmlDom> convert(NodeList nl, String tag, String name, String value){
	    List<XmlDom> list = new ArrayList<XmlDom>();
	    for (int i=0; i<nl.getLength(); i++) {
	        XmlDom dom = convert(nl.item(i), tag, name, value);
	        if(dom!=null){
		        list.add(dom);
	        }
	    }

	    return list;
	}
	
	public Element getElement(){
		return root;
	}
	
	/**
	 * Unlike child, this searches every descendant and returns the first one in document order.
	 */
	public XmlDom tag(String tag){
		
		 Element e = null;
		 
		 NodeList nl = root.getElementsByTagName(tag);
		 if(nl != null && nl.getLength() > 0){
			 e = (Element) nl.item(0);
		 }else{
			 return null;
		 }
		 
		 return new XmlDom(e);
	}
	
	public XmlDom tag(String tag, String name, String value){
		List<XmlDom> nodes = tags(tag, name, value);
		if(nodes.size() == 0){
			return null;
		}else{
			return nodes.get(0);
		}
	}
	
	public List<XmlDom> tags(String tag){
		return tags(tag, null, null);
	}
	
	/**
	 * The tag filter is passed as null because getElementsByTagName has already matched the name,
	 * so only the attribute filters remain.
	 */
	public List<XmlDom> tags(String tag, String name, String value){
		NodeList nl = root.getElementsByTagName(tag);
        List<XmlDom> result = convert(nl, null, name, value);
        return result;
	}
	
	/**
	 * Concatenates the trimmed text of the direct children, with element children adding nothing.
	 * For example, " x ", <b/>, "y" gives "xy".
	 */
	public String text(){
        NodeList nl = root.getChildNodes();
        
        // A lone child node's value is returned untrimmed, skipping the per-node trimming below.
        if(nl.getLength() == 1){
        	return nl.item(0).getNodeValue();
        }
        
		 StringBuilder sb = new StringBuilder();
		 for(int i = 0; i < nl.getLength(); i++){
			 sb.append(text(nl.item(i))); 
		 }
		 return sb.toString();
	}
	
	public String text(String tag){
		XmlDom e = child(tag);
		if(e == null){
			return null;
		}else{
			return e.text();
		}
	}
	
	public String toString(){
		return toString(0);
	}
	
	/**
	 * Serializes from this wrapper's root element, so calling it on a lookup result writes only
	 * that subtree.
	 */
	public String toString(int indent){
		return serialize(root, indent);
	}
}
