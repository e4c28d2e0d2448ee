package pojo;

import java.io.Serializable;

public class ModelPromoBanner implements Serializable {
    public String imageUrl;
    public String title;
    public String description;
    // hex colour without '#'
    public String colorCode;
    public String link;
}
