package pojo;

import java.io.Serializable;

/**
 * A language or a category.
 */
public class ModelLanguageAndCategory implements Serializable {
    public int id;
    public String name;
    public String image;
}
