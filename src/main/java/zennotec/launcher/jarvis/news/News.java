/*
 * A plain data holder: each of the four string fields has a getter and a setter, and the empty
 * constructor leaves every field null until it is set.
 */
package zennotec.launcher.jarvis.news;

/**
 * One news source of the "News" node: its country, language, display name and RSS feed URL.
 */
public class News {

    private String country;
    private String language;
    /**
     * The source's display name; its accessors keep the underscore in their names.
     */
    private String content_from;
    private String url;

    public News() {
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getContent_from() {
        return content_from;
    }

    public void setContent_from(String content_from) {
        this.content_from = content_from;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
