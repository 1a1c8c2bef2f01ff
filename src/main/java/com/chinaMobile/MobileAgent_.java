/*
 * Subclass of MobileAgent that adds no members, so the static API is also reachable under this
 * name.
 */
package com.chinaMobile;

public class MobileAgent_ extends MobileAgent{
}
