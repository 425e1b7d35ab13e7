/*
 * Loads XML into DOM documents, finds elements by slash-separated tag paths, reads their text, and
 * writes documents back as UTF-8 XML through Android's XmlSerializer. getElement and getElements
 * walk direct children one path segment at a time, and getElementText builds on getElement. The
 * getDocument overloads all end in the InputStream version. document2String and both public write
 * methods pass the root element to the recursive dealNode. replaceXMLchar stands apart and decodes
 * entity references in a StringBuffer in place.
 */
package com.obterix.move.util;

import android.text.TextUtils;
import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xmlpull.v1.XmlSerializer;

public class DomUtils {
	/**
	 * Follows keys one segment at a time, taking at each level the first direct child element
	 * whose tag equals the segment, and returns the element matched by the last segment. For
	 * <r><a/><a><b/></a></r>, getElement(r, "a/b") picks the first <a>, finds no <b> in it and
	 * returns null; it does not try the second <a>. A null parent or any missing segment yields
	 * null, and split drops trailing empty segments, so "a/b/" acts like "a/b".
	 */
	public static Element getElement(Element parent,String keys) {
		if (parent != null) {
			String[] key = keys.split("/");
			for (int i = 0; i < key.length; i++) {
				String tagName = key[i];
				NodeList children = parent.getChildNodes();
				Element nextParent = null;
				for (int j = 0, count = children.getLength(); j < count; j++) {
					Node node = children.item(j);
					if (node instanceof Element) {
						Element e = (Element) node;
						if (e.getTagName().equals(tagName)) {
							nextParent = e;
							if(i == key.length-1){
							return nextParent;
							}
							break;
						}
					}
				}
				if (nextParent != null) {
					parent = nextParent;
				} else {
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Walks the same first-match path as getElement for every segment but the last, then collects
	 * every direct child of that element whose tag equals the last segment, in document order. The
	 * list is never null; it is empty for a null parent or a missing intermediate segment.
	 */
	public static List<Element> getElements(Element parent, String keys) {
		List<Element> listElement = new ArrayList<Element>();
		if (parent != null) {
			String[] key = keys.split("/");
			for (int i = 0; i < key.length; i++) {
				String tagName = key[i];
				NodeList children = parent.getChildNodes();
				Element nextParent = null;
				for (int j = 0, count = children.getLength(); j < count; j++) {
					Node node = children.item(j);
					if (node instanceof Element) {
						Element e = (Element) node;
						if (e.getTagName().equals(tagName)) {
							nextParent = e;
							if(i == key.length-1)
							listElement.add(nextParent);
							else
							break;
						}
					}
				}
				if (nextParent != null) {
					parent = nextParent;
				} else {
					return listElement;
				}
			}
		}
		return listElement;
	}

	/**
	 * Concatenates only the direct Text children and trims the result; CDATA sections count
	 * because CDATASection extends Text. Text inside nested elements is not included, and other
	 * child nodes are only passed to Log.v. Returns null for a null element and an empty string
	 * when there is no text.
	 */
	public static String getElementText(Element e) {
		String returnValue = null;
		if (e != null) {
			StringBuffer sbText = new StringBuffer();
			NodeList children = e.getChildNodes();
			int length = children.getLength();
			for (int i = 0; i < length; i++) {
				Node cn = children.item(i);
				if (cn instanceof Text) {
					Text t = (Text) cn;
					sbText.append(t.getNodeValue());
				} else {
					Log.v(cn.getClass().getName());
				}
			}
			returnValue = sbText.toString().trim();
		}
		return returnValue;
	}

	public static String getElementText(Element parent, String keys) {
		Element e = getElement(parent, keys);
		return getElementText(e);
	}

	public static Document getDocument(File docFile) {
		Document doc = null;
		if (docFile != null && docFile.exists()) {
			try {
				BufferedInputStream inStream = new BufferedInputStream(
						new FileInputStream(docFile));
				doc = getDocument(inStream);
				inStream.close();
			} catch (Exception e) {
				Log.e(e);
			}
		}
		return doc;
	}

	public static Document getDocument(String path) {
		Document doc = null;
		if (!TextUtils.isEmpty(path)) {
			doc = getDocument(new File(path));
		}
		return doc;
	}

	/**
	 * Uses a new default DocumentBuilderFactory on each call, so namespaces are not processed. Any
	 * parse error goes to Log.e and yields null, and the stream is left open for the caller to
	 * close.
	 */
	public static Document getDocument(InputStream inputStream) {
		Document doc = null;
		if (inputStream != null) {
			try {
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder builder = dbFactory.newDocumentBuilder();
				doc = builder.parse(inputStream);
			} catch (Exception e) {
				Log.e(e);
			}
		}
		return doc;
	}
	
	/**
	 * Writes only the root element's subtree after an XML declaration with UTF-8 encoding and
	 * standalone set to true, so a doctype or top-level comments are dropped. A null doc or a
	 * serializer failure surfaces as a RuntimeException, but errors inside dealNode are logged
	 * there and only cut the output short.
	 */
	public static String document2String(Document doc){
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			Element nodeLocal = doc.getDocumentElement(); // 获取根节点
			dealNode(nodeLocal, serializer);
			serializer.endDocument();
			return writer.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	
	}

	public static void write(Document doc, File docFile) {
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(docFile));
			write(doc, writer);
		} catch (Exception e) {
			Log.e(e);
		}
	}

	public static void write(Document doc,String path) {
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(path));
			write(doc, writer);
		} catch (Exception e) {
			Log.e(e);
		}
	}

	public static void replaceXMLchar(StringBuffer value) {
		int pos = -1;
		int pos1 = 0;
		do {
			// Searching resumes one past the last '&'. An '&' produced by decoding is therefore
			// never decoded again: "&amp;lt;" becomes "&lt;", not "<".
			pos = value.indexOf("&", pos + 1);
			if (pos == -1) {
				return;
			}
			pos1 = value.indexOf(";", pos);
			// An '&' with no later ';', or whose ';' lies more than six characters after it, is
			// left in place and the search moves on. Only &lt; &gt; &amp; &apos; &quot; are
			// decoded; others such as &#60; or &nbsp; stay as they are. Example: in "a &lt; b",
			// pos is 2 and pos1 is 5, the range 2..5 becomes "<", and the result is "a < b".
			if (pos1 == -1 || pos1 - pos > 6) {
				continue;
			} else {
				switch (value.charAt(pos + 1)) {
				case 'l':
					if (value.charAt(pos + 2) == 't'
							&& value.charAt(pos + 3) == ';') {
						value.replace(pos, pos1 + 1, "<");
					}
					break;
				case 'g':
					if (value.charAt(pos + 2) == 't'
							&& value.charAt(pos + 3) == ';') {
						value.replace(pos, pos1 + 1, ">");
					}
					break;
				case 'a':
					if (value.charAt(pos + 2) == 'm'
							&& value.charAt(pos + 3) == 'p'
							&& value.charAt(pos + 4) == ';') {
						value.replace(pos, pos1 + 1, "&");
					} else if (value.charAt(pos + 2) == 'p'
							&& value.charAt(pos + 3) == 'o'
							&& value.charAt(pos + 4) == 's') {
						value.replace(pos, pos1 + 1, "'");
					}
					break;
				case 'q':
					if (value.charAt(pos + 2) == 'u'
							&& value.charAt(pos + 3) == 'o'
							&& value.charAt(pos + 4) == 't') {
						value.replace(pos, pos1 + 1, "\"");
					}
					break;
				}

			}
		} while (true);
	}

	/**
	 * Wraps the given writer in another BufferedWriter and closes it in finally, which also closes
	 * the caller's writer. Failures only go to Log.e, so callers of write cannot tell a failed
	 * save from a good one.
	 */
	private static void write(Document doc, Writer writer) {
		Writer wct = writer;
		try {
			XmlSerializer serializer = Xml.newSerializer();
			wct = new BufferedWriter(writer);
			serializer.setOutput(wct);
			serializer.startDocument("UTF-8", true);
			Element nodeLocal = doc.getDocumentElement(); // 获取根节点
			dealNode(nodeLocal, serializer);
			serializer.endDocument();
			wct.flush();
		} catch (Exception e) {
			Log.e(e);
		} finally {
			if (wct != null) {
				try {
					wct.close();
				} catch (Exception e) {
					Log.v(e);
				}
			}
		}
	}

	/**
	 * Every node that is not text, CDATA or a comment is written as an element named by getNodeName, in the empty
	 * namespace. A failure is logged and drops the rest of that node's subtree from the output.
	 */
	private static void dealNode(Node node, XmlSerializer serializer) {
		try {
			if (node.getNodeType() == Node.TEXT_NODE) {
				serializer.text(node.getNodeValue());
			} else if (node.getNodeType() == Node.CDATA_SECTION_NODE) {
				serializer.cdsect(node.getNodeValue());
			} else if (node.getNodeType() == Node.COMMENT_NODE) {
				serializer.comment(node.getNodeValue());
			} else {
				serializer.startTag("", node.getNodeName()); // 设置节点名称
				String text = node.getNodeValue();
				if (text != null) {
					serializer.text(text); // 设置节点文本
				}
				NamedNodeMap map = node.getAttributes(); // 获取属性
				int attrSize = map.getLength();
				for (int i = 0; i < attrSize; i++) {
					Node atrNode = map.item(i); // 获取指定位置的属性节点
					String atrname = atrNode.getNodeName(); // 获取属性名
					String atrvalue = atrNode.getNodeValue(); // 获取属性值
					// Attribute names are passed whole in the empty namespace, so a prefixed name
					// such as xmlns:x is written verbatim.
					serializer.attribute("", atrname, atrvalue);
				}
				NodeList childs = node.getChildNodes(); // 获取子节点
				int nodeSize = childs.getLength();
				for (int i = 0; i < nodeSize; i++) {
					Node childNode = childs.item(i); // 获取指定位置节点
					dealNode(childNode, serializer); // 递归子节点
				}
				serializer.endTag("", node.getNodeName());// 结束节点，也就是添加尖括号</..>
			}
		} catch (Exception e) {
			Log.e(e);
		}
	}
}
