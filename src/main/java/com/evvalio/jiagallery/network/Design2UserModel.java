package com.evvalio.jiagallery.network;

/**
 * Body of the user update that marks a user as designer.
 */
public class Design2UserModel {

    public MSG user_info;

    public static class MSG {
        public String user_id;
        public String identity;
    }
}
