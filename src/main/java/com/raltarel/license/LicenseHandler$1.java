/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.raltarel.license;

class LicenseHandler$1
{
}
