package login;

/**
 * The talk-platform login of the settings: the account, its password, and whether the login is
 * turned on.
 */
public final class LoginInfo {
    public final String userName;
    public final String password;
    public final boolean enabled;

    public LoginInfo(String userName, String password, boolean enabled) {
        this.userName = userName;
        this.password = password;
        this.enabled = enabled;
    }
}
