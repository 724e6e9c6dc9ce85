package br.com.daltanor.mobyslite.pojos;

/**
 * One row of TitleContentAdapter: a title over its content. No row has a subtitle yet, so the
 * adapter keeps it hidden.
 */
public class TitleContent {

    private String title;
    private String subtitle;
    private String content;

    public TitleContent(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getContent() {
        return content;
    }
}
