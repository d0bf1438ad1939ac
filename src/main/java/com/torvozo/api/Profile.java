/*
 * Collects a sign-up profile and validates it field by field; isValid requires all three checks to
 * pass. Gson maps first, last and email, while the password is held only in memory.
 */
package com.torvozo.api;

import com.google.gson.annotations.SerializedName;

import java.util.regex.Pattern;

public class Profile {
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final int MIN_PASSWORD_LENGTH = 6;

    @SerializedName("first") private String firstName;
    @SerializedName("last") private String lastName;
    @SerializedName("email") private String email;
    /**
     * Transient, so Gson leaves the password out of the JSON it writes.
     */
    private transient String password;

    public Profile(String firstName, String lastName, String email, String password) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.password = password;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public boolean isNameValid() {
        // A name made only of spaces counts as blank and fails.
        return !isBlank(firstName) && !isBlank(lastName);
    }

    public boolean isEmailValid() {
        return email != null && EMAIL.matcher(email).matches();
    }

    public boolean isPasswordValid() {
        // Counts characters, so "abcde" (5) fails and "abcdef" (6) passes. A null password fails.
        return password != null && password.length() >= MIN_PASSWORD_LENGTH;
    }

    public boolean isValid() {
        return isNameValid() && isEmailValid() && isPasswordValid();
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }
}
