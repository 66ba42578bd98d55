/*
 * Pull-parses an XML stream into UpdateInfo, taking the text of the version, description, url and
 * forbidVersion elements wherever they appear in the document.
 */
package com.valdetra.hunanmobile.update;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * 解析服务器上的版本文件
 */
public class UpdateInfoService {

	public static UpdateInfo getUpdateInfo(InputStream is) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "utf-8");
		UpdateInfo info = new UpdateInfo();
		int type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			if (type == XmlPullParser.START_TAG) {
				String name = parser.getName();
				// Other tags are skipped, a repeated tag overwrites the earlier value, and an
				// absent tag leaves its field null.
				if ("version".equals(name)) {
					info.setVersion(parser.nextText());
				} else if ("description".equals(name)) {
					info.setDescription(parser.nextText());
				} else if ("url".equals(name)) {
					info.setUrl(parser.nextText());
				} else if ("forbidVersion".equals(name)) {
					info.setForbidVersion(parser.nextText());
				}
			}
			type = parser.next();
		}
		// Closes the caller's stream once parsing reaches the end of the document.
		is.close();
		return info;
	}
}
