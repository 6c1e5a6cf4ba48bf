/*
 * XML namespace declarations; toString returns the attribute text written onto the generated root
 * element.
 */
package org.mule.connectivity.restconnect.internal.templateEngine.decorator.security.smartconnector;

public enum SmartConnectorXMLSchema {
    OAUTH("xmlns:oauth=\"http://www.mulesoft.org/schema/mule/oauth\"");

    private final String xml;

    SmartConnectorXMLSchema(String xml) {
        this.xml = xml;
    }

    @Override
    public String toString() {
        return xml;
    }
}
