package statussaver;

import java.io.Serializable;

/**
 * One status file. type: 1 an image, 102 a video (StatusDetailFragment plays it), 2 a row that
 * spans the whole grid (StatusFileUtils makes none). id is the status's index in its list.
 */
public class ModelWhatsAppStatus implements Serializable {
    public int id;
    public String path;
    public int type;
    public boolean selected;
}
