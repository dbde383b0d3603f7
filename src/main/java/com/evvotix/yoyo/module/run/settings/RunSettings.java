/*
 * A plain mutable holder of run-related display and configuration values: an int type, four
 * optional strings that the five-argument constructor sets together, and more string and int
 * fields, each with its own getter and setter. Title, subtitle, imageUrl and linkUrl start as
 * null, the other strings start empty, step starts at 1 and level, index and type start at 0.
 */
package com.evvotix.yoyo.module.run.settings;

public class RunSettings {

    /**
     * None of the three MODE constants is read inside this class, and the constructors and setType
     * accept any int, not only these values.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;

    /**
     * These four are left uninitialised, so their getters return null unless the five-argument
     * constructor or a setter filled them.
     */
    private String title;
    private String subtitle;
    private String imageUrl;
    private String linkUrl;

    /**
     * The string fields from here down start as "" rather than null, so callers can use them
     * before any setter runs; the setters still accept null.
     */
    private String label = "";
    private String hint = "";
    private String note = "";

    private String code = "";

    private String extra = "";

    private String detail = "";

    private String content = "";

    private String value = "";
    private int level;
    /**
     * Step is the only numeric field that does not start at 0.
     */
    private int step = 1;
    private int index = 0;
    private int type;

    /**
     * Leaves type at 0, the same value as MODE_NONE.
     */
    public RunSettings() {
    }

    /**
     * Sets only type, so title, subtitle, imageUrl and linkUrl stay null.
     */
    public RunSettings(int type) {
        this.type = type;
    }

    public RunSettings(int type, String title, String subtitle, String imageUrl, String linkUrl) {
        this.type = type;
        this.title = title;
        this.subtitle = subtitle;
        this.imageUrl = imageUrl;
        this.linkUrl = linkUrl;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
