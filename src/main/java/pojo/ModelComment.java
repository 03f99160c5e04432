package pojo;

/**
 * One comment of a video. id is -1 and pending is true until the server has stored it.
 */
public class ModelComment {
    public int id;
    public int userId;
    public String name;
    public String avatarUrl;
    public String message;
    public String time;
    public boolean pending;
}
