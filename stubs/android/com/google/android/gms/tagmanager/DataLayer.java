/*
 * Stand-in for Google Tag Manager's DataLayer. The app only holds it; it has no members.
 */
package com.google.android.gms.tagmanager;

public class DataLayer {
}
