/*
 * Describes one tag entry by sequence, name, link, link target and the tab it belongs to; the
 * string constants are the tab keys and the two target values.
 */
package com.bratevia.launcher.entity;

public class TagObject {

    public static final String TAB_HOME = "home";
    public static final String TAB_TV = "tv";
    public static final String TAB_NEWS = "news";
    public static final String TAB_BBS = "bbs";
    public static final String TAB_EVENT = "event";
    public static final String TAB_TOUR_INFO = "tourInfo";
    public static final String TAB_LECTURE = "lecture";
    public static final String TAB_BROADCAST = "broadcast";
    public static final String TAB_MAJOR_SCENE = "majorScene";

    /**
     * Values for target; a no-argument instance starts with BROWSER_TYPE_WEBVIEW.
     */
    public static final String BROWSER_TYPE_BROWSER = "outer";
    public static final String BROWSER_TYPE_WEBVIEW = "inner";

    private String seq = "";
    private String name = "";
    private String link = "";
    private String target = BROWSER_TYPE_WEBVIEW;
    private String tab = TAB_TV;    //default TAB

    public TagObject() { }

    /**
     * Passes an empty tab rather than TAB_TV, so objects built this way do not get the field
     * default that the no-argument constructor keeps.
     */
    public TagObject(String seq, String name, String link, String target) {
        this(seq, name, link, target, "");
    }

    /**
     * Stores every argument as given, nulls included, so the field defaults apply only to the
     * no-argument constructor.
     */
    public TagObject(String seq, String name, String link, String target, String tab) {
        this.seq = seq;
        this.name = name;
        this.link = link;
        this.target = target;
        this.tab = tab;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getSeq() {
        return seq;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getTarget() {
        return target;
    }

    public void setTab(String tab) {
        this.tab = tab;
    }

    public String getTab() {
        return tab;
    }
}
