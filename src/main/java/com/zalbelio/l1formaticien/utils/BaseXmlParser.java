package com.zalbelio.l1formaticien.utils;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Base of the pull parsers reading server XML.
 */
public class BaseXmlParser {

  /** A namespace-unaware parser on the stream, positioned at the start of the document. */
  public XmlPullParser createParser(final InputStream stream) throws XmlPullParserException {
    final XmlPullParser parser = Xml.newPullParser();
    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
    parser.setInput(stream, null);
    return parser;
  }

  /**
   * Reads the text of the element whose start tag the parser is on and leaves the parser on its end
   * tag. An element without text gives "".
   */
  public String readXmlTextNoFail(final XmlPullParser parser) throws IOException, XmlPullParserException {
    String text = "";
    if (parser.next() == XmlPullParser.TEXT) {
      text = parser.getText();
      parser.nextTag();
    }
    return text;
  }

  /** Skips the element whose start tag the parser is on, children included, to its end tag. */
  public void skipTag(final XmlPullParser parser) throws IOException, XmlPullParserException {
    int depth = 1;
    while (depth > 0) {
      final int event = parser.next();
      if (event == XmlPullParser.START_TAG) {
        depth++;
      }
      else if (event == XmlPullParser.END_TAG) {
        depth--;
      }
      else if (event == XmlPullParser.END_DOCUMENT) {
        throw new XmlPullParserException("Unexpected end of document");
      }
    }
  }
}
