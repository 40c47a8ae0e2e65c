package com.support.parser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * SOAP 1.1 calls to the dispatch office's web service. Done here with HttpURLConnection and an
 * XmlPullParser, since ksoap2 is not available.
 */
public class SoapHelper {

    static final String URL = "http://taxi-service.example/Service1.asmx";
    static final String NAMESPACE = "http://tempuri.org/";

    public static class Builder {
        private final int mTimeoutMillis;
        private String mMethodName;
        private String mSoapAction;
        /**
         * True by default, so setMethodName(name) writes the .NET form.
         */
        private boolean mDotNet = true;
        private final StringBuilder mProperties = new StringBuilder();

        /**
         * @param timeoutMinutes the connect and the read timeout of the exchange, in minutes.
         */
        public Builder(int timeoutMinutes) {
            // Minutes to milliseconds: 1 gives 60000. The int overflows above 35791 minutes.
            mTimeoutMillis = timeoutMinutes * 60 * 1000;
        }

        /**
         * @param dotNet true writes the method element in the form a .NET (.asmx) service reads:
         *               the namespace as its default namespace, so the properties are in it too.
         *               false writes a prefixed method element with unqualified properties.
         */
        public Builder setMethodName(String methodName, boolean dotNet) {
            mMethodName = methodName;
            mDotNet = dotNet;
            return this;
        }

        public Builder setMethodName(String methodName) {
            return setMethodName(methodName, true);
        }

        /** Replaces the default SOAPAction, which is the namespace followed by the method name. */
        public Builder setSoapAction(String soapAction) {
            mSoapAction = soapAction;
            return this;
        }

        /**
         * Adds a property, sent in the order added. The value is sent as String.valueOf(value);
         * the type (a PropertyInfo class) is not written, as the service takes implicit types.
         */
        public Builder addProperty(String name, Object value, Object type) {
            // Only the value is escaped; the name is written as given.
            mProperties.append('<').append(name).append('>')
                    .append(escape(String.valueOf(value)))
                    .append("</").append(name).append('>');
            return this;
        }

        /**
         * Sends the request and returns the text of the method's Result element, or null if the
         * reply has none. A SOAP fault throws an IOException with its faultstring.
         */
        public String getResponse() throws IOException, XmlPullParserException {
            String soapAction = mSoapAction != null ? mSoapAction : NAMESPACE + mMethodName;
            byte[] body = envelope().getBytes("UTF-8");

            HttpURLConnection connection = (HttpURLConnection) new URL(URL).openConnection();
            try {
                connection.setConnectTimeout(mTimeoutMillis);
                connection.setReadTimeout(mTimeoutMillis);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
                // SOAP 1.1 sends the SOAPAction header value inside double quotes.
                connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
                // The body length is known up front, so it goes out with a Content-Length header
                // rather than chunked.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();

                int code = connection.getResponseCode();
                // SOAP 1.1 faults arrive with a non-200 status and an XML body. Reading the error
                // stream lets the faultstring come out instead of only the status code.
                InputStream in = code == HttpURLConnection.HTTP_OK
                        ? connection.getInputStream() : connection.getErrorStream();
                if (in == null) {
                    throw new IOException("HTTP " + code);
                }
                String result = null;
                try {
                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    XmlPullParser parser = factory.newPullParser();
                    // With a null encoding, the parser takes it from the XML declaration or falls
                    // back to its default.
                    parser.setInput(in, null);
                    for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                         event = parser.next()) {
                        if (event == XmlPullParser.START_TAG) {
                            // The parser is namespace-aware, so getName is the local name and the
                            // envelope's prefixes do not matter.
                            if ("faultstring".equals(parser.getName())) {
                                throw new IOException(parser.nextText());
                            }
                            // A .asmx reply wraps the return value in <MethodName>Result. If it
                            // repeats, the last one wins. nextText throws XmlPullParserException
                            // if the element holds child elements.
                            if ((mMethodName + "Result").equals(parser.getName())) {
                                result = parser.nextText();
                            }
                        }
                    }
                } finally {
                    in.close();
                }
                // This check runs after parsing, so a non-200 reply carrying a fault reports its
                // faultstring. Any other non-200 reply ends here as "HTTP code".
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + code);
                }
                return result;
            } finally {
                // Runs on every path, including faults and parse errors.
                connection.disconnect();
            }
        }

        private String envelope() {
            String open = mDotNet
                    ? "<" + mMethodName + " xmlns=\"" + NAMESPACE + "\">"
                    : "<n0:" + mMethodName + " xmlns:n0=\"" + NAMESPACE + "\">";
            String close = mDotNet ? "</" + mMethodName + ">" : "</n0:" + mMethodName + ">";
            return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<soap:Body>" + open + mProperties + close + "</soap:Body></soap:Envelope>";
        }

        private static String escape(String text) {
            // Quotes are left as they are, since element text needs no quote escaping. This is
            // used only for element content.
            return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        }
    }
}
