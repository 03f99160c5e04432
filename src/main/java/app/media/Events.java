/*
 * Wraps one shared Otto Bus. Objects register and unregister through the static helpers, and each
 * post helper builds a fresh EventMessage with exactly one field set. Every kind of post delivers
 * the same message type, so subscribers must tell them apart by which field is set.
 */
package app.media;

import com.squareup.otto.Bus;

import model.ListenerHolder;

import pojo.ModelVideos;
import pojo.UserModel;

public class Events {
    public static Bus bus= new Bus();

    public static void register(Object object) {
        bus.register(object);
    }

    public static void unregister(Object object) {
        bus.unregister(object);
    }

    /**
     * Fields a post does not set keep their defaults. So position stays -1 in every message these
     * helpers send, and a postFlag(false) message differs from the others only in having all
     * reference fields null.
     */
    public static class EventMessage {
        public ListenerHolder listener = null;
        public int position = -1;
        public ModelVideos video = null;
        public UserModel user = null;
        public boolean enabled = false;
    }

    public static void postListener(ListenerHolder listener) {
        EventMessage msg = new EventMessage();
        msg.listener = listener;
        bus.post(msg);
    }

    public static void postVideo(ModelVideos video) {
        EventMessage msg = new EventMessage();
        msg.video = video;
        bus.post(msg);
    }

    public static void postUser(UserModel user) {
        EventMessage msg = new EventMessage();
        msg.user = user;
        bus.post(msg);
    }

    public static void postFlag(boolean enabled) {
        EventMessage msg = new EventMessage();
        msg.enabled = enabled;
        bus.post(msg);
    }
}
