// The build's own helper, run by exec-maven-plugin in generate-sources:
//   java build-tools/AndroidResources.java <project dir> <target dir>
// 1. unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,test}: their jars go
//    into target/classes (test AARs: target/test-classes), their res/ is made readable for aapt v1;
// 2. runs Debian's aapt over src/main/res and the AARs' res, with the assets, into
//    target/resources.ap_ and R.txt;
// 3. writes R.java for the app's packages (every symbol) and for each AAR's package (its own
//    symbols), and Robolectric's test_config.properties.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidResources {
    /**
     * Passed to aapt with -I, so framework resources and attrs resolve against it without being
     * packaged into the output.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final String MANIFEST_PACKAGE = "com.zennedex.languagetherapy";
    /**
     * Each of these packages gets an R.java holding every merged symbol. They are also put into
     * done below, so a library claiming one of them does not get a second R.java.
     */
    static final String[] APP_PACKAGES = {MANIFEST_PACKAGE, "com.zennedex.therappylib",
            "com.zennedex.comprehensiontherappy", "com.zennedex.namingtherappy",
            "com.zennedex.readingtherapy", "com.zennedex.writingtherapy"};

    /**
     * args[0] is the project directory and args[1] the target directory. The steps run in order:
     * clean, unpack, aapt, R classes, then the Robolectric config, because each step reads what
     * the one before wrote.
     */
    public static void main(String[] args) throws Exception {
        Path project = Paths.get(args[0]).toAbsolutePath();
        Path target = Paths.get(args[1]).toAbsolutePath();
        Path unpacked = target.resolve("aar/unpacked");
        Path rDir = target.resolve("generated-sources/r");
        Path symbols = target.resolve("aapt");
        // Clears earlier output so that unpacked folders and R.java files of libraries that were
        // removed do not linger. symbols is created again because aapt writes into it.
        deleteTree(unpacked);
        deleteTree(rDir);
        deleteTree(symbols);
        Files.createDirectories(symbols);

        List<Path> libraries = new ArrayList<>();
        // Only main AARs are collected: their res goes to aapt and their packages get R classes.
        // Test AARs add classes to test-classes only, and their list is dropped.
        libraries.addAll(unpackAll(target.resolve("aar/main"), unpacked.resolve("main"), target.resolve("classes")));
        unpackAll(target.resolve("aar/test"), unpacked.resolve("test"), target.resolve("test-classes"));

        Path manifest = project.resolve("src/main/AndroidManifest.xml");
        Path apk = target.resolve("resources.ap_");
        // -f overwrites existing output, -m creates package folders under -J, and
        // --auto-add-overlay lets resources found only in a later -S folder be added.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", FRAMEWORK, "-S", project.resolve("src/main/res").toString()));
        // Library res folders follow the sorted AAR order from unpackAll. AARs without res are
        // skipped.
        for (Path lib : libraries) {
            if (Files.isDirectory(lib.resolve("res"))) {
                aapt.add("-S");
                aapt.add(lib.resolve("res").toString());
            }
        }
        Path assets = project.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            aapt.add("-A");
            aapt.add(assets.toString());
        }
        // --output-text-symbols writes R.txt into symbols, and that file is read back below. -J
        // writes aapt's own R.java tree into the same folder.
        aapt.addAll(List.of("-F", apk.toString(), "-J", symbols.toString(),
                "--output-text-symbols", symbols.toString()));
        // inheritIO sends aapt's messages to the build log. A nonzero exit stops the build and
        // reports the full command.
        Process p = new ProcessBuilder(aapt).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + String.join(" ", aapt));
        }

        // Keys are "type name". For example, "int id title 0x7f0b0001" becomes the key "id title",
        // mapped to the whole line with its merged id. A later duplicate key replaces the earlier
        // one.
        List<String> all = Files.readAllLines(symbols.resolve("R.txt"));
        Map<String, String> byName = new LinkedHashMap<>();
        for (String line : all) {
            String[] parts = line.split(" ", 4);
            byName.put(parts[1] + " " + parts[2], line);
        }
        for (String pkg : APP_PACKAGES) {
            writeR(rDir, pkg, all);
        }
        // add returns false for a package already written, so duplicates and the app's own
        // packages are skipped.
        Set<String> done = new HashSet<>(Arrays.asList(APP_PACKAGES));
        for (Path lib : libraries) {
            String pkg = manifestPackage(lib.resolve("AndroidManifest.xml"));
            Path libSymbols = lib.resolve("R.txt");
            if (pkg == null || !done.add(pkg) || !Files.exists(libSymbols)) {
                continue;
            }
            // The library's R.txt is used only for its type and name. The merged line is copied
            // instead, so the library's R carries the ids aapt assigned in this build. Example:
            // library "int string ok 0x7f0a0001" gives the key "string ok", which yields the
            // merged line with its new value. Short lines and symbols missing from the merge are
            // dropped.
            List<String> own = new ArrayList<>();
            for (String line : Files.readAllLines(libSymbols)) {
                String[] parts = line.split(" ", 4);
                if (parts.length == 4 && byName.containsKey(parts[1] + " " + parts[2])) {
                    own.add(byName.get(parts[1] + " " + parts[2]));
                }
            }
            writeR(rDir, pkg, own);
        }

        // Written to test-classes so it is on the test classpath at com/android/tools. It points
        // Robolectric at the manifest, the resource apk and the package.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + manifest + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=" + MANIFEST_PACKAGE + "\n");
    }

    /** Unzips each AAR, puts its jars' classes into classesDir and returns the unpacked folders. */
    static List<Path> unpackAll(Path aarDir, Path into, Path classesDir) throws IOException {
        List<Path> result = new ArrayList<>();
        // A missing folder gives an empty list, so a build with no AARs of this kind still runs.
        if (!Files.isDirectory(aarDir)) {
            return result;
        }
        List<Path> aars;
        try (Stream<Path> s = Files.list(aarDir)) {
            // Sorted because Files.list gives no fixed order. This keeps the unpack order and the
            // order of aapt's -S arguments the same from run to run.
            aars = s.filter(f -> f.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : aars) {
            // Strips only a trailing ".aar", for example "foo-1.0.aar" becomes "foo-1.0".
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = into.resolve(name);
            unzip(Files.newInputStream(aar), dir, e -> true);
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) {
                jars.add(dir.resolve("classes.jar"));
            }
            if (Files.isDirectory(dir.resolve("libs"))) {
                try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                    s.filter(f -> f.toString().endsWith(".jar")).forEach(jars::add);
                }
            }
            for (Path jar : jars) {
                // Skips META-INF except .kotlin_module files. Each jar is unpacked into the same
                // classesDir, and REPLACE_EXISTING lets a later jar overwrite a same-named class.
                unzip(Files.newInputStream(jar), classesDir,
                        e -> !e.startsWith("META-INF/") || e.endsWith(".kotlin_module"));
            }
            Path res = dir.resolve("res");
            if (Files.isDirectory(res)) {
                fixValues(res);
            }
            result.add(dir);
        }
        return result;
    }

    /**
     * Closing the ZipInputStream also closes the given stream. Directory entries are skipped, and
     * folders are created from each file's path instead.
     */
    static void unzip(InputStream in, Path dir, java.util.function.Predicate<String> keep) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(in))) {
            ZipEntry e;
            while ((e = zip.getNextEntry()) != null) {
                // An entry whose normalized path leaves dir, such as "../x", fails the startsWith
                // check and is skipped.
                Path out = dir.resolve(e.getName()).normalize();
                if (e.isDirectory() || !keep.test(e.getName()) || !out.startsWith(dir)) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Matches a self-closing <id name="x"/> with optional whitespace before the slash. It is
     * rewritten as <item type="id" name="x"/>.
     */
    static final Pattern ID_TAG = Pattern.compile("<id name=\"([^\"]+)\"\\s*/>");
    /**
     * Lazy and DOTALL, so each match spans a single declare-styleable block over several lines and
     * stops at the first closing tag.
     */
    static final Pattern STYLEABLE = Pattern.compile("<declare-styleable.*?</declare-styleable>", Pattern.DOTALL);
    /**
     * Matches an android: attr with an optional format attribute before or after its name. The
     * replacement "<attr $1" keeps only the name. Example: <attr name="android:textColor"
     * format="color"/> becomes <attr name="android:textColor"/>. It is applied only inside
     * styleable blocks.
     */
    static final Pattern ANDROID_ATTR_FORMAT = Pattern.compile("<attr\\s+(?:format=\"[^\"]*\"\\s+)?(name=\"android:[^\"]+\")(?:\\s+format=\"[^\"]*\")?");

    /** Rewrites what aapt v1 rejects in the AARs' values files. */
    static void fixValues(Path res) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            // Keeps XML files whose folder name starts with "values", such as values, values-v21
            // and values-de.
            files = s.filter(f -> f.getParent().getFileName().toString().startsWith("values")
                    && f.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        for (Path f : files) {
            String text = Files.readString(f, StandardCharsets.UTF_8);
            String fixed = ID_TAG.matcher(text).replaceAll("<item type=\"id\" name=\"$1\"/>");
            Matcher m = STYLEABLE.matcher(fixed);
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                // quoteReplacement stops appendReplacement from treating $ or \ in the rewritten
                // block as group references.
                m.appendReplacement(sb, Matcher.quoteReplacement(ANDROID_ATTR_FORMAT.matcher(m.group()).replaceAll("<attr $1")));
            }
            m.appendTail(sb);
            fixed = sb.toString();
            // Writes only changed files, so untouched files keep their content and timestamps.
            if (!fixed.equals(text)) {
                Files.writeString(f, fixed, StandardCharsets.UTF_8);
            }
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) {
            return null;
        }
        // Takes the first package="..." anywhere in the text with a regex, without XML parsing.
        // Returns null if there is no match.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    /** Writes package.R from R.txt lines such as "int id title 0x7f0b0001" or "int[] styleable X { 1, 2 }". */
    static void writeR(Path rDir, String pkg, List<String> lines) throws IOException {
        // The TreeMap sorts the nested classes by type name. Fields within a type keep their input
        // order.
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : lines) {
            String[] parts = line.split(" ", 4);
            StringBuilder sb = types.computeIfAbsent(parts[1], t -> new StringBuilder());
            // Everything after the third space stays whole in parts[3], so "{ 1, 2 }" is pasted in
            // as a Java array initializer.
            if (parts[0].equals("int[]")) {
                sb.append("    public static final int[] ").append(parts[2]).append(" = ").append(parts[3]).append(";\n");
            } else {
                sb.append("    public static final int ").append(parts[2]).append(" = ").append(parts[3]).append(";\n");
            }
        }
        // Example: "int id title 0x7f0b0001" gives R.id.title = 0x7f0b0001. An empty list gives an
        // R with no nested classes.
        StringBuilder out = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet()) {
            out.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
        }
        out.append("}\n");
        // Builds the path from the package. For example, package "a.b" is written to a/b/R.java
        // under rDir.
        Path file = rDir.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, out.toString());
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) {
            return;
        }
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts each child path before its parent, for example a/b before a, so
            // each folder is empty when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                Files.delete(p);
            }
        }
    }
}
