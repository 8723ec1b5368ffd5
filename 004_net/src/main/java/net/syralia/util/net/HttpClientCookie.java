package net.syralia.util.net;

/** A cookie that a server set, as name and value.
  */
public class HttpClientCookie {

    private String name;
    private String value;

    /**
     * Holds only name and value; attributes such as path, domain or expiry are not kept.
     */
    public HttpClientCookie(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
