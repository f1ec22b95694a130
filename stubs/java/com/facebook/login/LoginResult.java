// Stand-in for part of the Facebook Android SDK (login API): only the types this tree names.
package com.facebook.login;

public class LoginResult {
}
