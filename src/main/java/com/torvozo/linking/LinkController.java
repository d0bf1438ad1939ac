/*
 * Contract for linking an outside account: set a listener, call link, then hear back by service
 * name.
 */
package com.torvozo.linking;

public interface LinkController {

    public interface LinkListener {
        public void onLinkCompleted(String serviceName);
        public void onLinkServiceNotInstalled(String serviceName);
    }

    public void setListener(LinkListener listener);
    public void link();

}
