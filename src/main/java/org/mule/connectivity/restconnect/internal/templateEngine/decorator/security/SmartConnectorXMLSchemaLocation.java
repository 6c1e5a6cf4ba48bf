/*
 * Schema location entries, each a namespace URI, a space and its XSD location, as an
 * xsi:schemaLocation list expects; toString yields that pair.
 */
package org.mule.connectivity.restconnect.internal.templateEngine.decorator.security;

public enum SmartConnectorXMLSchemaLocation
{
    OAUTH("http://www.mulesoft.org/schema/mule/oauth http://www.mulesoft.org/schema/mule/oauth/current/mule-oauth.xsd");

    private final String xml;

    SmartConnectorXMLSchemaLocation(String xml){
        this.xml = xml;
    }

    public String toString(){
        return this.xml;
    }
}
