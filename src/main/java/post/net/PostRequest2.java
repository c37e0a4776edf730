package post.net;

import java.net.Proxy;

import app.task.ActivityWrapper;

/**
 * A post through the talk-platform API (NetworkTask kind 8): the request PostActivity.sendPost
 * fills, and the answer NetworkTask writes back.
 */
public final class PostRequest2 {
    public static Proxy proxy;
    public int state;
    public String url;
    public String board;
    public String threadKey;
    public String name;
    public String mail;
    public String body;
    /** HMAC-SHA256 of the post, sent as X-Write-Token. */
    public byte[] signature;
    public String writeKey;
    public boolean useTalk;
    public ActivityWrapper callback;
    public int responseCode;
    public StringBuilder response;
}
