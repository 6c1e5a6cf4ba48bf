/*
 * Schema location entries, each holding a namespace URI and its XSD location separated by one
 * space, as schemaLocation pairs require.
 */
package org.mule.connectivity.restconnect.internal.templateEngine.decorator.security.smartconnector;

public enum SmartConnectorXMLSchemaLocation {
    OAUTH("http://www.mulesoft.org/schema/mule/oauth http://www.mulesoft.org/schema/mule/oauth/current/mule-oauth.xsd");

    private final String xml;

    SmartConnectorXMLSchemaLocation(String xml) {
        this.xml = xml;
    }

    @Override
    public String toString() {
        return xml;
    }
}
