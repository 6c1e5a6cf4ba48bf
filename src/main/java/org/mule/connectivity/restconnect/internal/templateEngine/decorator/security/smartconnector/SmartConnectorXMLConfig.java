/*
 * Fixed global XML config elements; toString returns the raw markup that getXmlConfigsString
 * consumes.
 */
package org.mule.connectivity.restconnect.internal.templateEngine.decorator.security.smartconnector;

public enum SmartConnectorXMLConfig {
    TOKEN_MANAGER("<oauth:token-manager-config name=\"tokenManagerConfig\"/>");

    private final String xml;

    SmartConnectorXMLConfig(String xml) {
        this.xml = xml;
    }

    @Override
    public String toString() {
        return xml;
    }
}
