/*
 * Namespace declarations a scheme adds to the root element; toString yields the attribute that
 * binds the oauth prefix used by the oauth elements.
 */
package org.mule.connectivity.restconnect.internal.templateEngine.decorator.security;

public enum SmartConnectorXMLSchema
{
    OAUTH("xmlns:oauth=\"http://www.mulesoft.org/schema/mule/oauth\"");

    private final String xml;

    SmartConnectorXMLSchema(String xml){
        this.xml = xml;
    }

    public String toString(){
        return this.xml;
    }
}
