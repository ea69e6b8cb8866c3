/*
 * Turns the entitlement server's XML answer into a list of Entitlement objects by walking the
 * pull-parser's events once. EntitlementService.getEntitlements passes the HTTP response body
 * here, and I/O and XML errors come back as EntitlementParserException.
 */
package com.zalbelio.l1formaticien.entitlement;

import com.zalbelio.l1formaticien.utils.BaseXmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parser for the entitlement server's list:
 * {@code <entitlements><entitlement productId=".." type=".." subscriberId=".." subscriberType=".."/>...</entitlements>}.
 */
@Singleton
public class EntitlementListParser extends BaseXmlParser {

    @Inject
    EntitlementListParser() {
    }

    /**
     * Returns every entitlement element of the document; the stream is closed here.
     */
    public List<Entitlement> parseEntitlements(final InputStream is) throws EntitlementParserException {
        final List<Entitlement> entitlements = new ArrayList<Entitlement>();
        try {
            final XmlPullParser parser = createParser(is);
            int event;
            // Pulls events until the end of the document, and an element named entitlement counts
            // at any depth. A document without such elements yields an empty list.
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("entitlement")) {
                    final Entitlement entitlement = new Entitlement();
                    // getAttributeValue gives null for an absent attribute, so missing fields stay
                    // null rather than failing the parse.
                    entitlement.productId = parser.getAttributeValue(null, "productId");
                    entitlement.type = parser.getAttributeValue(null, "type");
                    entitlement.subscriberId = parser.getAttributeValue(null, "subscriberId");
                    entitlement.subscriberType = parser.getAttributeValue(null, "subscriberType");
                    entitlements.add(entitlement);
                }
            }
        } catch (final IOException e) {
            throw new EntitlementParserException(e);
        } catch (final XmlPullParserException e) {
            throw new EntitlementParserException(e);
        } finally {
            // The stream is closed on success and on failure alike. A failed close is ignored
            // because the list or the exception is already settled.
            try {
                is.close();
            } catch (final IOException e) {
            }
        }
        return entitlements;
    }
}
