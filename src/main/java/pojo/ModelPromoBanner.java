package pojo;

/**
 * The promo banner of the config ("promo_banner"); colorHex is the button colour without '#'.
 */
public class ModelPromoBanner {
    public String title;
    public String description;
    public String imageUrl;
    public String colorHex;
    public String targetUrl;
}
