/*
 * Serializable user record. getAvatarUrl substitutes a placeholder when the avatar is null or
 * empty.
 */
package pojo;

import android.text.TextUtils;

import java.io.Serializable;

public class UserModel implements Serializable
{
    public int userId;
    public String name,token;
    public String avatarUrl;

    public String getAvatarUrl()
    {
        if (TextUtils.isEmpty(avatarUrl))
            return "test.test.com";
        return avatarUrl;
    }
}
