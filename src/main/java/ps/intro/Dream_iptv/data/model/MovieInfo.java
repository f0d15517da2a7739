/*
 * A movie entry from ContentApi.loadMovies; streamIcon is null when the server omits it.
 */
package ps.intro.Dream_iptv.data.model;

public class MovieInfo {
    public int streamId;
    public String name;
    public String streamIcon;

    public MovieInfo(int streamId, String name, String streamIcon) {
        this.streamId = streamId;
        this.name = name;
        this.streamIcon = streamIcon;
    }
}
