/*
 * Plain data holder with public fields and no logic. Gson fills it from JSON by field name, and
 * since every field is a String, numeric or date values arrive as text.
 */
package com.garnorio.docbao.model;

/**
 * One news item, video or tip. The field names are the keys of the news server's JSON and of the
 * saved lists ("savedArc", the read-articles cache); a field the source does not fill stays null.
 */
public class Article {
    public String id;
    public String postId;
    public String arcId;
    public String videoId;
    public String packageName;

    public String title;
    public String summary;
    public String body;
    public String content;
    public String loadedContent;
    public String html;

    public String date;
    public String label;
    public String category;
    public String source;

    public String url;

    public String imageUrl;
    public String thumbnail;
    public String thumbnailUrl;
}
