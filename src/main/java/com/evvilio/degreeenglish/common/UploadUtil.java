/*
 * Declares an empty public utility class with no fields or methods.
 */
package com.evvilio.degreeenglish.common;

public class UploadUtil {
}
