/*
 * Twitter link controller type that adds nothing to LinkController.
 */
package com.torvozo.linking;

public interface TwitterLinkController extends LinkController {

}
