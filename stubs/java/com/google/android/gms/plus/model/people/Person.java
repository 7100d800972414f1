// Stand-in for Google Play services' Person (the app only checks that there is one).
package com.google.android.gms.plus.model.people;

public class Person {
}
