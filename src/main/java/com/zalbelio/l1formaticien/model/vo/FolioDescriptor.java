package com.zalbelio.l1formaticien.model.vo;

/**
 * The folio fields read from the library feed or an entitlement. A null field means "no change".
 */
public class FolioDescriptor {
  public String id;
  public String title;
  public String productId;
  public String entitlementType;
  public String subscriberId;
  public String subscriberType;
  public String coverUrl;
  public String rootUri;
  public Boolean viewable;
  public Boolean isFree;
  public Integer installedVersion;
}
