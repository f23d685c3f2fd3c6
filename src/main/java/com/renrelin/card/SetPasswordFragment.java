package com.renrelin.card;

/**
 * Set-password screen opened from the "set a password" dialog (DialogHelper). Setting a first
 * password is the case ChangePasswordFragment already covers: for a user who is not active yet the
 * old-password field is hidden and only the new password is asked for.
 */
public class SetPasswordFragment extends ChangePasswordFragment {
}
