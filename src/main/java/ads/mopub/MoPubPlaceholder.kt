/*
 * An empty class with no members, state or behaviour.
 */
package ads.mopub

class MoPubPlaceholder
