/*
 * Immutable pair of a name and an email. toString returns the email, so anything that shows the
 * object as text shows the address.
 */
package com.pritario.app.external;

import java.io.Serializable;

/**
 * One invitee token of ContactsCompletionView. Serializable so the token field keeps its tokens
 * across a configuration change.
 */
public class Person implements Serializable {
    private final String name;
    private final String email;

    public Person(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        return email;
    }
}
