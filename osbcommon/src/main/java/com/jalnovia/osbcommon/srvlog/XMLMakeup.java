/*
 * Wraps a XOM element for reading configuration. getChildren returns new wrappers for its direct
 * child elements in document order, and getProperties copies its attributes into a fresh
 * Properties on each call.
 */
package com.jalnovia.osbcommon.srvlog;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import nu.xom.Element;
import nu.xom.Elements;

/**
 * 配置文件中的一个元素：子元素和属性
 */
public class XMLMakeup {

	private Element element;

	public XMLMakeup(Element element) {
		this.element = element;
	}

	public List<XMLMakeup> getChildren() {
		List<XMLMakeup> children = new ArrayList<XMLMakeup>();
		Elements elements = element.getChildElements();
		for (int i = 0; i < elements.size(); i++) {
			children.add(new XMLMakeup(elements.get(i)));
		}
		return children;
	}

	public Properties getProperties() {
		Properties p = new Properties();
		for (int i = 0; i < element.getAttributeCount(); i++) {
			// Keys are local names with any prefix dropped, so attributes that share a local name
			// across namespaces overwrite each other, and the last one wins.
			p.setProperty(element.getAttribute(i).getLocalName(), element.getAttribute(i).getValue());
		}
		return p;
	}
}
