/*
 * Two static checks about the running install: whether any installed package's name contains one
 * of two fixed fragments, and whether the app's own signing certificate matches an embedded
 * constant. Neither method keeps state; each queries the PackageManager on every call, so callers
 * can run them whenever a Context is available. Debuggable builds skip the certificate comparison
 * entirely and count as valid.
 */
package ru.dorrenia.heromania;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Process;
import android.util.Log;

import java.util.List;

public class RogueUtils {
    private static final String LOG_TAG = "RogueUtils";

    /**
     * Expected signing certificate in the hex text form returned by Signature.toCharsString; it is
     * compared as an exact, case-sensitive string, so a different signing key needs a different
     * value here.
     */
    private static final String VALID_SIGNATURE = "3082038f30820277a003020102020478923c5c300d06092a864886f70d01010b05003078310b3009060355040613025255311730150603550408130e5072696d6f72736b79204b726179311430120603550407130b566c616469766f73746f6b31123010060355040a13094d696e747363616c6531123010060355040b13094d696e747363616c6531123010060355040313094d696e747363616c65301e170d3137303332313032343933315a170d3432303331353032343933315a3078310b3009060355040613025255311730150603550408130e5072696d6f72736b79204b726179311430120603550407130b566c616469766f73746f6b31123010060355040a13094d696e747363616c6531123010060355040b13094d696e747363616c6531123010060355040313094d696e747363616c6530820122300d06092a864886f70d01010105000382010f003082010a028201010088345807b2d3c1802a26b84efbb52a0ae0176c0c0ecdbdbf5527ba98c2c85fea41be93624f13733039fcb26b7754be6af3edc9deea9fb3963f2e572b56e62738074e9b8d78f6fd6d56b0c19d23b0173b424583a74782613075a904b8acf968c8cae930f9a6897cb13760faaf77e50a81ddb17e5b960839fb3192f3daf83d2d178dd915af9ce004dcc4db5d47a2bbdc1d863aa20522ef104ae4613e38ae54f320827c2391e373d6c36291354ede8e07fa8bc181118aea4d9307df043887319d977a4fd91c47dc8120876739d7a5a1145f70f6b9862179bd69f597d1a07ee5a8af5e19b4e1ae6e680bb7d45d2019a32a74d88ff50f2e36f00bbe02fc1783afe4c50203010001a321301f301d0603551d0e0416041474859db35cbb424daf733c6d1959dbf541246c47300d06092a864886f70d01010b0500038201010084430cc076440e985fb3b427ff00c17f56362199463d66210009453ed4112bb58c93bdfd50f495227fc0bfca3755131ab12fd7010f53635152cf47235448a017ef71892c78db1f519cd07e1089b566a917d959a8bd65ad21cccafeb438aff47fdc0513cd2e95c8770c7bb480c27f139a58a89d4b35aced53e86daec0baafef372473eefef3e2af6befdf30f9502e413de7b2bef35b5dc7df437e8eb3f035121b4a7f45e22932cf6267435bbe2025c7353871db2c56f71f20cd28eac35d478d5942884fae01d82c64903a07371bada940fefe42dd73d643f687e2ac829a89fafdd17d291380bc883f2c78358748bca1a33bc05ec8bb7acf7f7a766773befac2ee";

    /**
     * Scans every installed application returned with GET_META_DATA and returns true on the first
     * package name containing either fragment. Substring matching means any longer name that
     * embeds a fragment also counts. Returns false when the list is empty or nothing matches.
     */
    public static boolean isFreedomInstalled(Context ctx) {
        List<ApplicationInfo> packages = ctx.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            final String packageName = packageInfo.packageName;
            if (packageName.contains("cc.madkite.freedom") || packageName.contains("madkite.freedom"))
                return true;
        }
        return false;
    }

    public static boolean isSignatureValid(Context context) {
        // Debuggable builds return true before any certificate is read, so they pass whatever key
        // signed them.
        if ((context.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            Log.d(LOG_TAG, "app in debugging mode");
            return true;
        }
        try {
            // Only the first entry of the signatures array is compared against the constant; the
            // same comparison is run once for the log line and again for the result.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            Log.d(LOG_TAG, "signature is " + signatures[0].toCharsString().equals(VALID_SIGNATURE));
            return signatures[0].toCharsString().equals(VALID_SIGNATURE);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(LOG_TAG, "lol package bot found");
            Process.killProcess(Process.myPid());
        }
        return false;
    }
}
