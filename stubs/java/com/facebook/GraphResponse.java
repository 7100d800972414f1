package com.facebook;

/**
 * Stand-in for the Facebook SDK's GraphResponse (the app reads nothing from it).
 */
public class GraphResponse {
}
