/*
 * A series entry from ContentApi.loadSeries; cover is null when the server omits it.
 */
package ps.intro.Dream_iptv.data.model;

public class SeriesInfo {
    public int seriesId;
    public String name;
    public String cover;

    public SeriesInfo(int seriesId, String name, String cover) {
        this.seriesId = seriesId;
        this.name = name;
        this.cover = cover;
    }
}
