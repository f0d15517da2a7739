package ps.intro.Dream_iptv.data.model;

/**
 * An entry of the whole channel list, as stored in the local database.
 */
public class Channel {
    /**
     * Primary key of the stored table. saveChannels keeps the first of repeated ids.
     */
    public int id;
    public String name;

    public Channel(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
