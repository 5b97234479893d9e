// Stand-in for Play Services' Api (not served by any registry here): names an API that a client adds.
package com.google.android.gms.common.api;

public final class Api {
}
