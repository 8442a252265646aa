// Stand-in for the Facebook SDK's LoginResult; the granted token is the current AccessToken.
package com.facebook.login;

public class LoginResult {
}
