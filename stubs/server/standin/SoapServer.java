// Stands in for the dispatch office's SOAP 1.1 web service, http://taxi-service.example/Service1.asmx
// (namespace http://tempuri.org/): reads the method and its properties from the envelope and
// answers <Method>Response/<Method>Result with the text Office computes, or a soap:Fault.
package standin;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Parses the request body as namespace-aware XML, skips any Header element, takes the first
 * element in soap:Body as the method and each child element's text as an argument, then wraps
 * Office's result in <Method>Response/<Method>Result. Nested argument elements are flattened to
 * their text, and every fault, including errors thrown by Office, is sent as soap:Client with HTTP
 * 500.
 */
final class SoapServer implements HttpStandIn.Handler {

    private static final String ENVELOPE_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String SERVICE_NS = "http://tempuri.org/";
    private static final String XML = "text/xml; charset=utf-8";

    @Override
    public HttpStandIn.Reply handle(HttpStandIn.Request request) {
        if (!request.path.equalsIgnoreCase("/Service1.asmx")) {
            return HttpStandIn.notFound(request.path);
        }
        String method;
        Map<String, String> args = new LinkedHashMap<String, String>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document doc = factory.newDocumentBuilder()
                    .parse(new ByteArrayInputStream(request.body.getBytes(StandardCharsets.UTF_8)));
            Element body = firstChild(doc.getDocumentElement());
            if (!"Body".equals(body.getLocalName()) || !ENVELOPE_NS.equals(body.getNamespaceURI())) {
                return fault("No soap:Body in the envelope");
            }
            Element call = firstChild(body);
            method = call.getLocalName();
            for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    args.put(n.getLocalName(), n.getTextContent());
                }
            }
        } catch (Exception e) {
            return fault("Bad request: " + e.getMessage());
        }
        try {
            String result = Office.answer(method, args);
            return new HttpStandIn.Reply(200, XML, "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + "<soap:Envelope xmlns:soap=\"" + ENVELOPE_NS + "\"><soap:Body>"
                    + "<" + method + "Response xmlns=\"" + SERVICE_NS + "\">"
                    + "<" + method + "Result>" + escape(result) + "</" + method + "Result>"
                    + "</" + method + "Response></soap:Body></soap:Envelope>");
        } catch (Office.Fault e) {
            return fault(e.getMessage());
        } catch (RuntimeException e) {
            return fault("Bad request: " + e);
        }
    }

    private static Element firstChild(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                if ("Header".equals(n.getLocalName())) {
                    continue;
                }
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("<" + parent.getLocalName() + "> is empty");
    }

    private static HttpStandIn.Reply fault(String message) {
        return new HttpStandIn.Reply(500, XML, "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"" + ENVELOPE_NS + "\"><soap:Body><soap:Fault>"
                + "<faultcode>soap:Client</faultcode><faultstring>" + escape(message) + "</faultstring>"
                + "</soap:Fault></soap:Body></soap:Envelope>");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
