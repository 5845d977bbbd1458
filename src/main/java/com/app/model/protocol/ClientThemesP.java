/*
 * Server answer carrying a theme file URL and its version code, nested in client_theme.
 */
package com.app.model.protocol;

/**
 * 客户端主题
 */
public class ClientThemesP extends GeneralResultP {
    public ClientTheme client_theme;

    public ClientTheme getClient_theme() {
        return client_theme;
    }

    public static class ClientTheme {
        public String file_url;
        public int version_code;

        public String getFile_url() {
            return file_url;
        }

        public int getVersion_code() {
            return version_code;
        }
    }
}
