// Stand-in for the Flutter embedding's FlutterActivity (the Flutter engine is a host program, not rebuilt here):
// a plain Activity, nothing more; no Dart UI is part of this code.
package io.flutter.embedding.android;

import android.app.Activity;

public class FlutterActivity extends Activity {
}
