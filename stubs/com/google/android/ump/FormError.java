// Stand-in for the User Messaging Platform's form error (a consent service, not served here).
package com.google.android.ump;

public class FormError {
}
