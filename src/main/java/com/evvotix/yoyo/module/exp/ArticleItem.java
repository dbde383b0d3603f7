/*
 * Plain holder for one article's text fields, with no logic of its own.
 */
package com.evvotix.yoyo.module.exp;

class ArticleItem {
    String id;
    String title;
    String author;
    String href;
    String cover;
    String content;
    String time;
    String summary;
}
