package base.signup;

/**
 * The sign-up screen as the manorcar flavour's entry screen (Start) opens it: the same screen as
 * CreatAccount.
 */
public class SocialMediaCreateAccount extends CreatAccount {
}
