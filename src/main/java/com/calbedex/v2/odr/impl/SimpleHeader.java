/*
 * Holds one HTTP header as a mutable name and value pair; AsyncHttpClient builds one for each
 * value of each response header.
 */
package com.calbedex.v2.odr.impl;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.ParseException;

/**
 * A plain name/value header. The value is not parsed, so getElements is always empty.
 */
public class SimpleHeader implements Header {
    private String name;
    private String value;

    /**
     * Name and value stay null until their setters are called.
     */
    public SimpleHeader() {
    }

    public SimpleHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public HeaderElement[] getElements() throws ParseException {
        return new HeaderElement[0];
    }

    @Override
    public String toString() {
        // Gives "Name: value" text, and shows a null part as "null", for example "Accept: null".
        return name + ": " + value;
    }
}
