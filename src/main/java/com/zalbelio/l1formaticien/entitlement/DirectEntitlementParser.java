package com.zalbelio.l1formaticien.entitlement;

import com.google.common.escape.Escaper;
import com.google.common.xml.XmlEscapers;
import com.zalbelio.l1formaticien.utils.BaseXmlParser;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parser for direct entitlement sign in responses.
 */
@Singleton
public class DirectEntitlementParser extends BaseXmlParser {

    /**
     * Constructs an instance of the class.
     */
    @Inject
    DirectEntitlementParser() {

    }

    /**
     * Builds the XML body for the version 2 sign-in. A null username or password becomes an empty
     * element, not the text "null". Content escaping keeps characters like < and & from changing
     * the document, so "a<b" is sent as "a&lt;b".
     */
    public String createCredentialsPayload(final String username, final String password)
                    throws DirectEntitlementParserException {
        final String template =
                        "<credentials><emailAddress>%s</emailAddress><password>%s</password></credentials>";
        final Escaper escaper = XmlEscapers.xmlContentEscaper();
        final String uname = escaper.escape(username == null ? "" : username);
        final String pwd = escaper.escape(password == null ? "" : password);
        return String.format(template, uname, pwd);
    }

    /**
     * Always returns a non-null response, and a null stream leaves the defaults in place. The
     * stream is always closed here, so callers must not reuse it.
     */
    public DirectEntitlementResponse parseSignInResponse(final InputStream is)
                    throws DirectEntitlementParserException {
        final DirectEntitlementResponse response = new DirectEntitlementResponse();
        try {
            if (is != null) {
                final XmlPullParser parser = createParser(is);
                // The loop runs to the end of the document, so the result and authToken elements
                // are read in either order.
                while (parser.next() != XmlPullParser.END_DOCUMENT) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        // ignore anything that's not an opening tag.
                        continue;
                    }
                    final String tagName = parser.getName();
                    if (tagName.equals("result")) {
                        // A missing httpResponseCode attribute gives null, which parseInt rejects
                        // with NumberFormatException. That is reported as a parser exception.
                        response.httpResponseCode =
                                        Integer.parseInt(parser.getAttributeValue(null, "httpResponseCode"));
                        response.errorCode = parser.getAttributeValue(null, "errorCode");
                    } else if (tagName.equals("authToken")) {
                        response.token = readXmlTextNoFail(parser);
                    } else {
                        skipTag(parser);
                    }
                }
            }
        } catch (final IOException e) {
            throw new DirectEntitlementParserException(e);
        } catch (final XmlPullParserException e) {
            throw new DirectEntitlementParserException(e);
        } catch (final NumberFormatException e) {
            throw new DirectEntitlementParserException(e);
        } finally {
            // Close failures are swallowed so they never replace the parsed result or an exception
            // already being thrown.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (final Exception e) {
            }
        }
        return response;
    }
}
