// Stand-in, written for this project: a small working replacement of the outside class that BaseService imports.
package com.lucidworks.connectors.anda;

/**
 * The sign-in answer lacked the FedAuth or the rtFa cookie.
 */
public class SharepointOnlineMissingRequiredCookies extends Exception {
  public SharepointOnlineMissingRequiredCookies(String message) {
    super(message);
  }
}
