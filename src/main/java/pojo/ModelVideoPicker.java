/*
 * Serializable holder pairing a video file path with its title.
 */
package pojo;

import java.io.Serializable;

public class ModelVideoPicker implements Serializable
{
    public String path;
    public String title;
}
