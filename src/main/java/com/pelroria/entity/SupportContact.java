/*
 * Holds a support phone number for Java serialization; mail has no accessor, so only same-package
 * code can reach it.
 */
package com.pelroria.entity;

import java.io.Serializable;

public class SupportContact implements Serializable {

    String supportNumber;

    public String getSupportNumber() {
        return supportNumber;
    }

    public void setSupportNumber(String supportNumber) {
        this.supportNumber = supportNumber;
    }

    String mail;
}
