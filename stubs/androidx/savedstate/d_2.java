// Stand-in for AndroidX core's font request callback type (d_2); fonts/* reach it only as a graphics.TypefaceCreator.CallbackAdapter.
package androidx.savedstate;

public class d_2 {
}
