package base.signup;

/**
 * The log-in screen as the manorcar flavour's entry screen (Start) opens it: the same screen as
 * Login.
 */
public class SocialMediaLogin extends Login {
}
