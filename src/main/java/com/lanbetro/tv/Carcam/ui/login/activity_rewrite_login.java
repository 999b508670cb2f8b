package com.lanbetro.tv.Carcam.ui.login;

/**
 * The login screen that TabPersion, ShareActivity and activity_forget_pwd.back open when no user
 * is logged in. The app's login is the SMS login, so this screen is that one.
 */
public class activity_rewrite_login extends activity_forget_pwd {
}
