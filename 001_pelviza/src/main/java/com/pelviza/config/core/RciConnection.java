/*
 * Contract for sending RCI commands to a server at a settable URL.
 */
package com.pelviza.config.core;

import java.net.URL;

public interface RciConnection
{
    public void sendCommand(RciCommand cmd) throws Exception;
    public URL getUrl();
    public void setUrl(URL url);
}
