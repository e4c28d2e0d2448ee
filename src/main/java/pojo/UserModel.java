package pojo;

import java.io.Serializable;

public class UserModel implements Serializable {
    public int id;
    public String name;
    public String username;
    public String imageUrl;
    public String key;
}
