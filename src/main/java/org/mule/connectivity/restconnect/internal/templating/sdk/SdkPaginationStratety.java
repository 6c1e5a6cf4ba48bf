/*
 * Interface for a paging strategy: it supplies a JavaPoet code block for the paging operation,
 * plus the provider class, parameter names, initial value and payload expression that go with it.
 */
package org.mule.connectivity.restconnect.internal.templating.sdk;

import com.squareup.javapoet.CodeBlock;

public interface SdkPaginationStratety {
 
  public CodeBlock getPagingMethodOperation();
  
  public Class getPagingProvider();
  
  public String getTokenParamName();
  
  public String getInitialParamName();
  
  public String getInitialValue();
  
  public String getPayloadExpression();
}
