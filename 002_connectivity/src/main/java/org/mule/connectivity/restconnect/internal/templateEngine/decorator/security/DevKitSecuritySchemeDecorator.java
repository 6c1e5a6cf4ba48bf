package org.mule.connectivity.restconnect.internal.templateEngine.decorator.security;

/**
 * Holds no state or behaviour; every member of this type is shown empty here.
 */
public class DevKitSecuritySchemeDecorator
{
}
