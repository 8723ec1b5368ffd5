package net.syralia.edp.server;

/**
* Interface declaring constants used for MDH
*/
interface MDHConstants
{
    /**
     * used to anticipate the official mdh content type (reserved)
     */
    public static final String MDH_CONTENT_TYPE = "application/x-mdh";  
    
    /**
     * Palm proxy content type
     */
    public static final String PALM_PROXY_CONTENT_TYPE = "application/x-www-form-urlencoded";
}
