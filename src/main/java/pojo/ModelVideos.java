package pojo;

import java.io.Serializable;

/**
 * type: 1 a video, 2 the grid's loading row, 3 an ad row.
 */
public class ModelVideos implements Serializable {
    public int id;
    public int postId;
    public int userId;
    public int likeCount;
    public int commentCount;
    public int downloadCount;
    public int viewCount;
    public int type = 1;
    public String userName;
    public String userImage;
    public String title;
    public String videoUrl;
    public String thumbUrl;

    public ModelVideos() {
    }

    public ModelVideos(int type) {
        this.type = type;
    }

    // Two videos are equal by id, so a video removed on one screen is found in another screen's
    // list; loading and ad rows are equal only to themselves.
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof ModelVideos))
            return false;
        ModelVideos other = (ModelVideos) o;
        return type == 1 && other.type == 1 && id == other.id;
    }

    @Override
    public int hashCode() {
        return type == 1 ? id : System.identityHashCode(this);
    }
}
