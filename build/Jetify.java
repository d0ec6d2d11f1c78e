import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashSet;
import java.util.Set;

/** Rewrites the AARs in the given folder that are built on android.support to androidx, in place. */
public class Jetify {
  @SuppressWarnings("deprecation")
  public static void main(String[] args) throws Exception {
    File dir = new File(args[0]);
    File out = new File(dir.getParentFile(), dir.getName() + "-jetified");
    out.mkdirs();
    Set<FileMapping> files = new LinkedHashSet<>();
    for (File f : dir.listFiles((d, n) -> n.endsWith(".aar") && !n.startsWith("androidx.")))
      files.add(new FileMapping(f, new File(out, f.getName())));
    // Jetifier's defaults: reversed, rewritingSupportLib, useFallback, allowAmbiguousPackages,
    // stripSignatures, dataBindingVersion
    Processor p = Processor.Companion.createProcessor3(
        ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null);
    p.transform2(files, false /* copyUnmodifiedLibsAlso */, true /* skipLibsWithAndroidXReferences */);
    for (File f : out.listFiles())
      Files.move(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
  }
}
