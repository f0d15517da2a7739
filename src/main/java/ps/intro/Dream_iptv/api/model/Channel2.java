package ps.intro.Dream_iptv.api.model;

/**
 * A channel of the channel grid. Entries made from list 1 have no category (-1), number 0 and a
 * direct stream url.
 */
public class Channel2 {
    public int id;
    public String name;
    public String logoUrl;
    public int categoryId;
    public String url;
    /**
     * 0 when the server's entry has none, since getChannels reads it with optInt.
     */
    public int number;
    /**
     * false when the server's entry lacks it.
     */
    public boolean direct;

    public Channel2(int id, String name, String logoUrl, int categoryId, String url, int number, boolean direct) {
        this.id = id;
        this.name = name;
        this.logoUrl = logoUrl;
        this.categoryId = categoryId;
        this.url = url;
        this.number = number;
        this.direct = direct;
    }
}
