package com.draratra.driver95128.sys;

/**
 * One entry of the server-configured menus (configs myMenu2 / workMenu). type "html" opens uri in
 * the web page; "time", "devetools" and "server_score" only show or hide fixed rows by visable
 * ("true"); "divide" draws a divider. icon is an http(s) url, a data:image uri or a drawable name.
 */
public class AppMenu {
    private String type;
    private String title;
    private String uri;
    private String icon;
    /**
     * This is text rather than a boolean. Only "true" shows the row, so any other value, including
     * null, leaves it hidden.
     */
    private String visable;

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getUri() {
        return uri;
    }

    public String getIcon() {
        return icon;
    }

    public String getVisable() {
        return visable;
    }
}
