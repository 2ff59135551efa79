/*
 * Returns a sign-in prompt's outcome to its caller through one of two calls.
 */
package app.billing

/**
 * The answer to a sign-in prompt: cancelled, or a user name and password, either of which may be
 * null.
 */
interface CredentialsListener {
    fun onCancelled()
    fun onCredentialsEntered(user: String?, password: String?)
}
