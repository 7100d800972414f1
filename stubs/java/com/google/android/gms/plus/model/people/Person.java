package com.google.android.gms.plus.model.people;

/**
 * Stand-in for Google Play services' Person (the app only checks that there is one).
 */
public class Person {
}
