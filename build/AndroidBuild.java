/*
 * Collects the AARs the dependency plugin copied into target/aar-files/main and
 * target/aar-files/test and walks them in that scope order and by sorted file name. Each AAR is
 * unpacked into target/aars/<name>, and its jars are unpacked into that scope's class folder. Only
 * main-scope AARs add resource folders, asset folders and R packages. Those lists, kept in walk
 * order, become the extra -S, -A and --extra-packages arguments of a single aapt run. The run
 * writes R sources under generated-sources/r and target/resources.ap_, and the test properties
 * file then points to that apk and the app manifest.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The Android part of the Maven build (run by maven-antrun-plugin in generate-sources): runs the
 * AARs built on the old support library through Jetifier, unpacks every AAR copied by the
 * dependency plugin, puts their classes on the class path, and has Debian's aapt make the R
 * classes and the resources apk that Robolectric loads through test_config.properties.
 * Arguments: the project folder and the framework-res.apk to compile against.
 */
public class AndroidBuild {
    /** AARs that still name android.support classes and must be jetified. */
    private static final List<String> OLD_SUPPORT = Arrays.asList(
            "floatingsearchview-", "library-2.1.4", "ucrop-", "viewpropertyobjectanimator-");

    public static void main(String[] args) throws Exception {
        File base = new File(args[0]);
        File target = new File(base, "target");
        File aars = new File(target, "aars");
        // Clears the old unpacked AARs so that files from AARs dropped since the last run do not
        // stay; the class folders are not cleared here.
        deleteTree(aars.toPath());
        List<String> res = new ArrayList<>();
        List<String> assets = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        for (String scope : new String[]{"main", "test"}) {
            File[] files = new File(target, "aar-files/" + scope).listFiles();
            // listFiles gives null when a scope's folder does not exist, so a scope without copied
            // AARs is skipped.
            if (files == null) {
                continue;
            }
            // listFiles has no set order, so sorting keeps the -S and -A order stable from run to
            // run; because unzip replaces existing files, a class found in two AARs ends up as the
            // copy from the later file name.
            Arrays.sort(files);
            File classes = new File(target, scope.equals("main") ? "classes" : "test-classes");
            for (File aar : files) {
                // Only a trailing ".aar" is removed, so "foo.aar" gives the folder name "foo".
                String name = aar.getName().replaceAll("\\.aar$", "");
                // Prefix match on the file name, so "library-2.1.4" matches only names starting
                // with that exact text.
                if (OLD_SUPPORT.stream().anyMatch(name::startsWith)) {
                    // The jetified copy is unpacked in place of the original, but the folder name
                    // still comes from the original file name.
                    aar = jetify(aar, new File(target, "jetified/" + aar.getName()));
                }
                File dir = new File(aars, name);
                unzip(aar.toPath(), dir.toPath());
                for (File jar : jars(dir)) {
                    unzip(jar.toPath(), classes.toPath());
                }
                if (!scope.equals("main")) {
                    continue;
                }
                File resDir = new File(dir, "res");
                if (resDir.isDirectory()) {
                    res.add(resDir.getPath());
                }
                File assetDir = new File(dir, "assets");
                if (assetDir.isDirectory()) {
                    assets.add(assetDir.getPath());
                }
                File rTxt = new File(dir, "R.txt");
                // length() is 0 both for a missing file and for an empty one, so only libraries
                // that declare symbols get an R class under their own package.
                if (rTxt.length() > 0) {
                    packages.add(manifestPackage(new File(dir, "AndroidManifest.xml")));
                }
            }
        }
        aapt(base, target, args[1], res, assets, packages);
        File config = new File(target, "test-classes/com/android/tools/test_config.properties");
        config.getParentFile().mkdirs();
        // Property keys read by Robolectric; android_custom_package sets the package whose R class
        // the tests use.
        Files.write(config.toPath(), ("android_merged_manifest=" + new File(base, "src/main/AndroidManifest.xml")
                + "\nandroid_resource_apk=" + new File(target, "resources.ap_")
                + "\nandroid_custom_package=com.brimenia.setregistry\n").getBytes(StandardCharsets.UTF_8));
    }

    private static File jetify(File from, File to) {
        to.getParentFile().mkdirs();
        // The result is written to the target file, which the caller then unpacks as the AAR.
        Processor processor = Processor.Companion.createProcessor3(
                ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null);
        processor.transform2(Collections.singleton(new FileMapping(from, to)), true, false);
        return to;
    }

    private static void aapt(File base, File target, String frameworkRes, List<String> res,
                             List<String> assets, List<String> packages) throws Exception {
        File gen = new File(target, "generated-sources/r");
        gen.mkdirs();
        // The app's own res comes first among the -S folders, and aapt takes the first match from
        // left to right, so app resources win over library ones of the same name.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", new File(base, "src/main/AndroidManifest.xml").getPath(), "-I", frameworkRes,
                "-S", new File(base, "src/main/res").getPath()));
        for (String dir : res) {
            cmd.add("-S");
            cmd.add(dir);
        }
        cmd.add("-A");
        cmd.add(new File(base, "src/main/assets").getPath());
        for (String dir : assets) {
            cmd.add("-A");
            cmd.add(dir);
        }
        // The packages are joined with ':' into one argument, for example "a.b:c.d"; with no
        // packages the argument is an empty string.
        cmd.addAll(Arrays.asList("--extra-packages", String.join(":", packages),
                "-J", gen.getPath(), "-F", new File(target, "resources.ap_").getPath()));
        // inheritIO sends aapt's output to the build log, and a nonzero exit stops the build.
        Process process = new ProcessBuilder(cmd).inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
    }

    private static List<File> jars(File aarDir) {
        List<File> jars = new ArrayList<>();
        File classes = new File(aarDir, "classes.jar");
        if (classes.isFile()) {
            jars.add(classes);
        }
        File[] libs = new File(aarDir, "libs").listFiles((d, n) -> n.endsWith(".jar"));
        if (libs != null) {
            jars.addAll(Arrays.asList(libs));
        }
        return jars;
    }

    private static String manifestPackage(File manifest) throws IOException {
        String xml = new String(Files.readAllBytes(manifest.toPath()), StandardCharsets.UTF_8);
        // Takes the first package="..." in the file and allows spaces around '='; a manifest
        // without one stops the build.
        Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(xml);
        if (!m.find()) {
            throw new IllegalStateException("no package in " + manifest);
        }
        return m.group(1);
    }

    private static void unzip(Path zip, Path dest) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = dest.resolve(e.getName());
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    // Parent folders are created for every file because an archive may not list
                    // its directory entries.
                    Files.createDirectories(out.getParent());
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) {
            return;
        }
        List<Path> paths = new ArrayList<>();
        // walk lists each folder before its contents, so reversing the list deletes children first
        // and each folder is empty when it is deleted.
        Files.walk(dir).forEach(paths::add);
        Collections.reverse(paths);
        for (Path p : paths) {
            Files.delete(p);
        }
    }
}
