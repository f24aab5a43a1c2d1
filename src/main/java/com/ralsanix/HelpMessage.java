package com.ralsanix;

/**
 * One question of the help page; show tells whether its answer is unfolded.
 */
public class HelpMessage {
    private String title;
    private String content;
    /**
     * Starts false, so every answer starts folded until the list toggles it.
     */
    private boolean show;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
