/*
 * Update check answer: file URL, version name, feature text and an int force flag.
 */
package com.app.model.protocol;

/**
 * 版本更新
 */
public class UpdateP extends GeneralResultP {
    public String file_url;
    public String version_name;
    public String feature;
    public int force_update;
}
