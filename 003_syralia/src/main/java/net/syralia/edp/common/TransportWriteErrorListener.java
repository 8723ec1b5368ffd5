package net.syralia.edp.common;

import java.io.IOException;

/**
 * Listener interface for write errors
 * NB: Other methods will handle read errors
 *   
 */
public interface TransportWriteErrorListener
    {
    /**
     * Write error (connection failure) callback
     *  
     */
    void writeError(IOException cause);
    }
