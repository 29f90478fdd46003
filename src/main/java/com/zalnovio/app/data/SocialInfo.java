/*
 * An empty class with no fields or methods.
 */
package com.zalnovio.app.data;

public class SocialInfo {
}
