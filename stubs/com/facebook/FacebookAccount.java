// Part of the stand-in for the Facebook SDK (sign-in and share), not a class of the real SDK: the Facebook
// account signed in on the device, which only a test sets. With none, Facebook login answers "cancelled".
package com.facebook;

public final class FacebookAccount {
    public final String id;
    public final String name;
    public final String email;
    public final String birthday;
    public final String gender;
    public final String token;

    private static FacebookAccount sSignedIn;

    private FacebookAccount(String id, String name, String email, String birthday, String gender, String token) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.birthday = birthday;
        this.gender = gender;
        this.token = token;
    }

    /**
     * Signs an account in on the device.
     *
     * @param birthday as Facebook gives it: MM/dd/yyyy
     */
    public static synchronized void signIn(String id, String name, String email, String birthday, String gender, String token) {
        sSignedIn = new FacebookAccount(id, name, email, birthday, gender, token);
    }

    /**
     * Signs the account out of the device; the app's Facebook session goes with it.
     */
    public static synchronized void signOut() {
        sSignedIn = null;
        AccessToken.setCurrentAccessToken(null);
    }

    public static synchronized FacebookAccount getSignedIn() {
        return sSignedIn;
    }
}
