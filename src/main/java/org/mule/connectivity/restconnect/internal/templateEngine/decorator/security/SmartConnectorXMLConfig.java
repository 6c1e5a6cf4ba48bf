/*
 * Global XML elements a security scheme adds to the connector; toString yields the element, whose
 * tokenManagerConfig name the OAuth authentication block references.
 */
package org.mule.connectivity.restconnect.internal.templateEngine.decorator.security;

public enum SmartConnectorXMLConfig
{
    TOKEN_MANAGER("<oauth:token-manager-config name=\"tokenManagerConfig\"/>");

    private final String xml;

    SmartConnectorXMLConfig(String xml){
        this.xml = xml;
    }

    public String toString(){
        return this.xml;
    }
}
