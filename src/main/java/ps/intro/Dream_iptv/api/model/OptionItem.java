package ps.intro.Dream_iptv.api.model;

/**
 * One row of OptionDialog; checked rows show the check icon.
 */
public class OptionItem {
    public String name;
    /**
     * Defaults to false, so a new row shows no check icon.
     */
    public boolean checked;
}
