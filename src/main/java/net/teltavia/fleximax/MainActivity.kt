/*
 * Declares an Android activity that hosts Flutter content, inheriting all behavior from
 * FlutterActivity unchanged.
 */
package net.teltavia.fleximax

import io.flutter.embedding.android.FlutterActivity

class MainActivity : FlutterActivity()
