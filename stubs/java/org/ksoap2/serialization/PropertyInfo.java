// Stand-in for ksoap2-android (PropertyInfo): the library is not served by the registry here.
// Only the type constants the app passes to SoapHelper.Builder.addProperty; SoapHelper does the
// SOAP exchange itself.
package org.ksoap2.serialization;

public class PropertyInfo {

    public static final Class<Integer> INTEGER_CLASS = Integer.class;
    public static final Class<Long> LONG_CLASS = Long.class;
    public static final Class<String> STRING_CLASS = String.class;
}
