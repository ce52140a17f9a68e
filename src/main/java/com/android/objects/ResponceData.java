package com.android.objects;

/** The app data that the server sends, read by Gson. */
public class ResponceData {
    public int statuscode;
    public int disabled_ad;
    public MetaValues meta_values;

    public static class MetaValues {
        public int update_app;
        public int current_version_code;
        public String update_url;
    }
}
