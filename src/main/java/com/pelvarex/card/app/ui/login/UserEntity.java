package com.pelvarex.card.app.ui.login;

import java.io.Serializable;

/**
 * The signed-in user as the login answer gives it.
 */
public class UserEntity implements Serializable {
    public String user_id;
    public String username;
    public String token;
}
