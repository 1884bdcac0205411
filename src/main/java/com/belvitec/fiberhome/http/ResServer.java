/*
 * Turns relative resource paths into absolute URLs by prefixing an image prefix taken from
 * CommonServer or from Servers. A null link, or one already starting with "http" (which covers
 * "https" too), is returned unchanged. The prefixes are static fields set by the init methods of
 * those classes, so these calls need those methods to have run first.
 */
package com.belvitec.fiberhome.http;

import com.belvitec.fiberhome.moudle.register_login.control.UserSession;

public class ResServer {

    public static String getAbsResUrl(String link, boolean isCommon) {
        if (link != null && !link.startsWith("http")) {
            if (isCommon) {
                link = CommonServer.server_network_pic_line + link;
            } else {
                link = Servers.server_network_pic_line + link;
            }
        }
        return link;
    }

    /**
     * Chooses the corporate prefix from Servers when the current UserSession has company info, and
     * the common prefix otherwise.
     */
    public static String getAbsResUrl(String link) {
        if (link != null && !link.startsWith("http")) {
            if (UserSession.session().hasCompanyInfo()) {
                link = Servers.server_network_pic_line + link;
            } else {
                link = CommonServer.server_network_pic_line + link;
            }
        }
        return link;
    }

    public static String getAbsCommResUrl(String link) {
        if (link != null && !link.startsWith("http")) {
            link = CommonServer.server_network_pic_line + link;
        }
        return link;
    }

    public static String getUserHeadThumbnail(String link) {
        if (link != null && !link.startsWith("http")) {
            link = CommonServer.server_network_pic_line + link + "@100h";
        }
        return link;
    }

    public static String getAbsCorpResUrl(String link) {
        if (link != null && !link.startsWith("http")) {
            link = Servers.server_network_pic_line + link;
        }
        return link;
    }

    /**
     * Returns the corporate prefix itself, which ends in "/" once Servers has been initialized.
     */
    public static String getCorpResUrl() {
        return Servers.server_network_pic_line;
    }
}
