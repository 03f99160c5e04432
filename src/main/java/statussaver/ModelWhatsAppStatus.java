package statussaver;

import java.io.Serializable;

/**
 * One WhatsApp status file, or an ad slot. viewType: 1 status, 2 ad slot. type: 101 image,
 * 102 video. position is the status's index in the file listing.
 */
public class ModelWhatsAppStatus implements Serializable {
    public int type;
    public String path;
    public String name;
    public int viewType;
    public int position;
    public boolean selected;

    public ModelWhatsAppStatus(int viewType) {
        this.viewType = viewType;
    }

    public ModelWhatsAppStatus(int type, String path, String name, int viewType, int position) {
        this.type = type;
        this.path = path;
        this.name = name;
        this.viewType = viewType;
        this.position = position;
    }
}
