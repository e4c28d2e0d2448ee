package pojo;

import java.io.Serializable;

public class ModelComment implements Serializable {
    public int id;
    public int userId;
    public String userName;
    public String userImage;
    public String text;
    public String time;
    public boolean loading;
}
