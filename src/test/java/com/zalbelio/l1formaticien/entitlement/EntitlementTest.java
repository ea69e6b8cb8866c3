/*
 * Checks the entitlement layer from its XML parsers up to the service. The direct parser builds an
 * escaped credentials body and reads sign-in results, and the list parser turns an entitlements
 * document into Entitlement values. EntitlementService is then run against the PublisherServer
 * stub. The parser tests read in-memory streams built by xml, so they need no network. Only the
 * last test starts the stub, and it wires both services by hand from shared helpers.
 */
package com.zalbelio.l1formaticien.entitlement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalbelio.l1formaticien.configuration.SettingsService;
import com.zalbelio.l1formaticien.entitlement.exceptions.EntitlementException;
import com.zalbelio.l1formaticien.signal.SignalFactory;
import com.zalbelio.l1formaticien.utils.DeviceUtils;
import com.zalbelio.l1formaticien.utils.HttpUtils;
import com.zalbelio.l1formaticien.utils.NetworkUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.PublisherServer;

@RunWith(RobolectricTestRunner.class)
public class EntitlementTest {
    /**
     * One parser instance is used by the parser tests and is also handed to
     * DirectEntitlementService in the service test, so the service parses with the same object
     * checked above.
     */
    private final DirectEntitlementParser _direct = new DirectEntitlementParser();

    /**
     * Encodes the text as UTF-8 bytes so the parsers read a byte stream as a response body would
     * arrive; each call returns a fresh stream that can be read once.
     */
    private static InputStream xml(final String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void credentialsPayloadIsEscaped() throws Exception {
        // The expected body shows both XML escapes applied, < as &lt; and & as &amp;, and a null
        // password written as an empty element rather than as text.
        assertEquals("<credentials><emailAddress>a&lt;b&amp;c</emailAddress><password></password></credentials>",
                _direct.createCredentialsPayload("a<b&c", null));
    }

    @Test
    public void signInResponseGivesCodeTokenAndErrorCode() throws Exception {
        DirectEntitlementResponse ok = _direct.parseSignInResponse(
                xml("<result httpResponseCode=\"200\"><authToken>T1</authToken></result>"));
        assertEquals(200, ok.httpResponseCode);
        assertEquals("T1", ok.token);
        assertNull(ok.errorCode);
        // The token is still found when authToken is a sibling that follows a self-closing result
        // element rather than a child of it, so the input here has two top-level elements.
        DirectEntitlementResponse resultFirst = _direct.parseSignInResponse(
                xml("<result httpResponseCode=\"200\"/><authToken>T2</authToken>"));
        assertEquals(200, resultFirst.httpResponseCode);
        assertEquals("T2", resultFirst.token);
        // A failure carries its reason in the errorCode attribute, and with no authToken element
        // the token stays null.
        DirectEntitlementResponse bad = _direct.parseSignInResponse(
                xml("<result httpResponseCode=\"401\" errorCode=\"InvalidCredentials\"/>"));
        assertEquals(401, bad.httpResponseCode);
        assertEquals("InvalidCredentials", bad.errorCode);
        assertNull(bad.token);
    }

    @Test(expected = DirectEntitlementParserException.class)
    public void badSignInXmlThrows() throws Exception {
        // The authToken element is never closed, so the document is malformed and the parser
        // reports it as its own exception type instead of returning a partial response.
        _direct.parseSignInResponse(xml("<result httpResponseCode=\"200\"><authToken>T</result>"));
    }

    @Test
    public void entitlementListIsRead() throws Exception {
        List<Entitlement> list = new EntitlementListParser().parseEntitlements(xml("<entitlements>"
                + "<entitlement productId=\"p1\" type=\"integrator\" subscriberId=\"s\" subscriberType=\"user\"/>"
                + "<entitlement productId=\"p2\"/></entitlements>"));
        // Expected values are built field by field and compared with assertEquals, so this relies
        // on Entitlement.equals comparing all four fields; the second entry sets only productId
        // and leaves the rest unset.
        Entitlement first = new Entitlement();
        first.productId = "p1";
        first.type = "integrator";
        first.subscriberId = "s";
        first.subscriberType = "user";
        Entitlement second = new Entitlement();
        second.productId = "p2";
        assertEquals(2, list.size());
        assertEquals(first, list.get(0));
        assertEquals(second, list.get(1));
        // Also checks that equals rejects a different entitlement and null instead of throwing.
        assertNotEquals(first, second);
        assertNotEquals(second, null);
    }

    @Test(expected = EntitlementParserException.class)
    public void badEntitlementXmlThrows() throws Exception {
        // The inner entitlement element is opened but never closed before the closing entitlements
        // tag, so the XML is malformed.
        new EntitlementListParser().parseEntitlements(xml("<entitlements><entitlement productId=\"p\"></entitlements>"));
    }

    @Test
    public void signInVersion1ThenEntitlementsFollowTheToken() throws Exception {
        PublisherServer.ensureStarted();
        // Settings that answer 1 to every integer lookup whatever the path; the test name calls
        // this version 1.
        SettingsService v1 = new SettingsService() {
            @Override
            public int getInteger(final String path) {
                return 1;
            }
        };
        SignalFactory signals = new SignalFactory();
        HttpUtils http = new HttpUtils(new NetworkUtils(signals));
        DeviceUtils device = new DeviceUtils();
        // EntitlementService wraps the direct service, and both receive the same signals, HTTP
        // helper, device helper and settings.
        EntitlementService service = new EntitlementService(
                new DirectEntitlementService(signals, http, v1, device, _direct), v1, http, device,
                new EntitlementListParser(), signals);
        // A rejected password must surface as EntitlementException and leave the service
        // unauthenticated; fail() catches the case where signIn returns normally.
        try {
            service.signIn("reader@example.com", "wrong");
            fail();
        } catch (EntitlementException e) {
            assertFalse(service.isAuthenticated());
        }
        service.signIn("reader@example.com", "secret");
        assertTrue(service.isAuthenticated());
        assertEquals("reader@example.com", service.getUserName());
        // With the sign-in token, the stub answers with two entitlements, the integrator one
        // first.
        List<Entitlement> mine = service.getEntitlements();
        assertEquals(2, mine.size());
        assertEquals("integrator", mine.get(0).type);
        // After logout the token is null, and the next request yields only the single promotion
        // entitlement.
        service.logout();
        assertNull(service.getToken());
        List<Entitlement> anyone = service.getEntitlements();
        assertEquals(1, anyone.size());
        assertEquals("promotion", anyone.get(0).type);
    }
}
