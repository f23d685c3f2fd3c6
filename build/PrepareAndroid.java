/*
 * Prepares Android library dependencies for a plain Java build and test run. For each scope, it
 * picks the AAR files, jetifies only the stale ones, extracts them and merges their jars into that
 * scope's classes directory. App-scope libraries that have resources add to two shared
 * collections, resource folders and manifest packages, which then build one aapt command that
 * writes R sources and a resource package. The properties file is written last because it names
 * the package file that aapt produces.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Build step (run by build/android.xml in generate-sources): jetifies the AARs that Maven copied to
 * target/aars/{app,test}, unzips each to target/aar/NAME, puts its classes.jar and libs/*.jar on the
 * class path (target/classes, or target/test-classes for test-only AARs), links src/main/res with
 * every library's res through aapt (R classes in target/generated-sources/r), and writes the
 * test_config.properties that Robolectric reads.
 * Args: basedir, target dir, framework-res.apk.
 */
public class PrepareAndroid {
    public static void main(String[] args) throws Exception {
        File base = new File(args[0]);
        File target = new File(args[1]);
        String framework = args[2];
        List<String> resDirs = new ArrayList<>();
        Set<String> packages = new LinkedHashSet<>();
        for (String scope : new String[] {"app", "test"}) {
            // The test copy holds the app's AARs too: keep only those the tests alone need.
            File[] aars = new File(target, "aars/" + scope).listFiles((d, n) -> n.endsWith(".aar")
                    && (scope.equals("app") || !new File(d, "../app/" + n).exists()));
            // listFiles gives null when the scope folder does not exist, and that scope is then
            // skipped entirely.
            if (aars == null) continue;
            File jetified = new File(target, "aars/jetified-" + scope);
            jetified.mkdirs();
            Set<FileMapping> todo = new HashSet<>();
            for (File aar : aars) {
                File out = new File(jetified, aar.getName());
                // Only outputs that are missing or older than their source AAR are jetified again;
                // when every output is current, the set stays empty and no processor is created.
                if (!out.exists() || out.lastModified() < aar.lastModified()) todo.add(new FileMapping(aar, out));
            }
            if (!todo.isEmpty()) {
                Processor p = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                        false, false, true, false, false, null);
                p.transform2(todo, true, false);
            }
            File classes = new File(target, scope.equals("app") ? "classes" : "test-classes");
            for (File aar : aars) {
                String name = aar.getName().replaceAll("\\.aar$", "");
                File dir = new File(target, "aar/" + name);
                File src = new File(jetified, aar.getName());
                // The extraction folder's timestamp records when it was last filled. It is set by
                // hand because overwriting files need not change a folder's time. A jetified AAR
                // newer than that time triggers a fresh unzip.
                if (!dir.exists() || dir.lastModified() < src.lastModified()) {
                    unzip(src, dir);
                    dir.setLastModified(System.currentTimeMillis());
                }
                List<File> jars = new ArrayList<>();
                jars.add(new File(dir, "classes.jar"));
                File[] libs = new File(dir, "libs").listFiles((d, n) -> n.endsWith(".jar"));
                if (libs != null) jars.addAll(List.of(libs));
                // All jars of all AARs in a scope unzip into one classes tree, so a class in a
                // later jar replaces one with the same path from an earlier jar.
                for (File jar : jars) if (jar.exists()) unzip(jar, classes);
                File res = new File(dir, "res");
                String[] kids = res.list();
                // Only app AARs with a non-empty res folder take part in resource linking;
                // test-only AARs never add resource folders or packages.
                if (scope.equals("app") && kids != null && kids.length > 0) {
                    resDirs.add(res.getPath());
                    // The LinkedHashSet drops duplicate packages and keeps first-seen order for
                    // the --extra-packages list.
                    packages.add(manifestPackage(new File(dir, "AndroidManifest.xml")));
                }
            }
        }
        // The app's own Java package is added so that aapt also writes an R class under it.
        packages.add("com.dalvovo.ekycvideouploading");

        File rDir = new File(target, "generated-sources/r");
        rDir.mkdirs();
        File apk = new File(target, "renrelin.ap_");
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", new File(base, "src/main/AndroidManifest.xml").getPath(), "-I", framework,
                "-S", new File(base, "src/main/res").getPath()));
        // Library res folders follow src/main/res. aapt lets the leftmost -S folder win a clash,
        // so the app's resources override library ones. --auto-add-overlay admits resources that
        // only a later folder defines.
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        File assets = new File(base, "src/main/assets");
        if (assets.isDirectory()) { cmd.add("-A"); cmd.add(assets.getPath()); }
        cmd.addAll(List.of("--extra-packages", String.join(":", packages), "-J", rDir.getPath(),
                "-F", apk.getPath()));
        Process proc = new ProcessBuilder(cmd).inheritIO().start();
        // inheritIO shows aapt's output in the build log; a nonzero exit code stops the build with
        // an exception.
        if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed");

        File config = new File(target, "test-classes/com/android/tools/test_config.properties");
        config.getParentFile().mkdirs();
        // Absolute paths let the test run find the resource package and manifest whatever its
        // working directory is.
        Files.writeString(config.toPath(), "android_resource_apk=" + apk.getAbsolutePath() + "\n"
                + "android_merged_manifest=" + new File(base, "src/main/AndroidManifest.xml").getAbsolutePath() + "\n"
                + "android_custom_package=com.renrelin\n", StandardCharsets.UTF_8);
    }

    static String manifestPackage(File manifest) throws IOException {
        // Comments are stripped first so that a commented-out package attribute is not matched;
        // the first remaining package="..." value is returned.
        String xml = Files.readString(manifest.toPath()).replaceAll("(?s)<!--.*?-->", "");
        Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(xml);
        if (!m.find()) throw new IllegalStateException("no package in " + manifest);
        return m.group(1);
    }

    static void unzip(File zip, File dest) throws IOException {
        try (ZipFile z = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> en = z.entries();
            while (en.hasMoreElements()) {
                ZipEntry e = en.nextElement();
                // Each entry path is resolved against dest and normalized; an entry such as ../x
                // ends up outside dest and is skipped.
                Path out = dest.toPath().resolve(e.getName()).normalize();
                if (!out.startsWith(dest.toPath())) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                try (InputStream in = z.getInputStream(e)) {
                    // Existing files are overwritten, which is how later jars replace earlier ones
                    // in the shared classes folder.
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
