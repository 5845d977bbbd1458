// Stand-in for appcompat-v7's AppCompatActivity (not on Maven Central): a plain FragmentActivity from support-v4 r7.
// The SDK's Activity already has the generic findViewById the callers rely on.
package android.support.v7.app;

public class AppCompatActivity extends android.support.v4.app.FragmentActivity {
}
