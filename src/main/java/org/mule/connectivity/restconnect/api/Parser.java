package org.mule.connectivity.restconnect.api;

/**
 * The library that reads the spec; ANY tries AMF first and falls back to the RAML parser.
 */
public enum Parser {
  ANY, RAMLParser, AMF
}
