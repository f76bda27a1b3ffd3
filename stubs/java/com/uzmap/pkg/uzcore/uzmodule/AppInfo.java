/*
 * Stand-in for the APICloud app engine: the app's config, read from its config.xml
 * (<feature name="..."><param name="..." value="..."/></feature>).
 */
package com.uzmap.pkg.uzcore.uzmodule;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AppInfo {
	private final Document config;

	public AppInfo(InputStream configXml) throws Exception {
		config = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(configXml);
	}

	/** The value of the feature's param, or null when the config has none. */
	public String getFeatureValue(String feature, String param) {
		NodeList features = config.getElementsByTagName("feature");
		for (int i = 0; i < features.getLength(); i++) {
			Element f = (Element) features.item(i);
			if (!feature.equals(f.getAttribute("name"))) {
				continue;
			}
			NodeList params = f.getElementsByTagName("param");
			for (int j = 0; j < params.getLength(); j++) {
				Element p = (Element) params.item(j);
				if (param.equals(p.getAttribute("name"))) {
					return p.getAttribute("value");
				}
			}
		}
		return null;
	}
}
