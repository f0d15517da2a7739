package ps.intro.Dream_iptv.data.model;

/**
 * A category of one of the server's lists; list 1's entries also carry a stream url.
 */
public class Category {
    public int categoryId;
    public String categoryName;
    /**
     * iconUrl and url are null, not empty, when the server's entry lacks them.
     */
    public String iconUrl;
    public String url;

    public Category(int categoryId, String categoryName, String iconUrl, String url) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.iconUrl = iconUrl;
        this.url = url;
    }
}
