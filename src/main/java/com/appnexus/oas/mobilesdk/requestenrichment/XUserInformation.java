/*
 * Declares a class that has no fields, constructors or methods.
 */
package com.appnexus.oas.mobilesdk.requestenrichment;

public class XUserInformation {
}
