package base.signup;

/**
 * An account stored on the device: user name, mobile number, the verification host it signed up
 * with, and email. The class also remembers the user who signed in or signed up last in this
 * run of the app.
 */
public class UserModel {
    /**
     * The user logged in now. Login and AuthorizeCode keep the same name in the preference
     * "Userlogin"; this copy needs no Context.
     */
    private static String userName;

    private String name;
    private String mobileno;
    private String ip;
    private String email;

    /**
     * Each value is kept as given with no check, so any of them may be null.
     */
    public UserModel(String name, String mobileno, String ip, String email) {
        this.name = name;
        this.mobileno = mobileno;
        this.ip = ip;
        this.email = email;
    }

    /** The user logged in now, or null before anyone signed in or signed up. */
    public static String getUserName() {
        return userName;
    }

    /** Set by DatabaseOperations when a user logs in or a new account is stored. */
    public static void setUserName(String name) {
        // Static, so the name holds for the whole process. Each later sign-in or sign-up
        // overwrites it, and nothing here clears it.
        userName = name;
    }

    public String getname() {
        return name;
    }

    public String getmobileno() {
        return mobileno;
    }

    public String getip() {
        return ip;
    }

    public String getEmail() {
        return email;
    }
}
