import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by exec-maven-plugin before compiling (args: basedir, build folder, the list of paths out of
 * the build;
 * target/aars.txt lists the AARs).
 * 1. Copies src/main/java and stubs/java, less the paths out of the build, to target/build-src.
 * 2. Puts the classes of each AAR on the class path (target/classes) and copies its res, rewritten where aapt v1
 *    rejects it, to target/aar/.
 * 3. Runs Debian's aapt over the manifest, src/main/res and the AARs' res: R for tv.ip.box, tv.ip.my and every
 *    library package, one set of ids, and the resource apk that Robolectric reads (test_config.properties).
 * 4. Builds the native stand-ins of stubs/native into target/native (surefire's java.library.path).
 */
public class Prepare {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]);
        Path target = Paths.get(args[1]);
        Set<String> out = Arrays.stream(args[2].split("\\s+")).filter(s -> !s.isEmpty()).collect(Collectors.toSet());
        List<String> cp = Arrays.asList(Files.readString(target.resolve("aars.txt")).trim().split(File.pathSeparator));

        Path src = target.resolve("build-src");
        deleteTree(src);
        copySources(base.resolve("src/main/java"), src, out);
        copySources(base.resolve("stubs/java"), src, Set.of());

        Path classes = target.resolve("classes");
        if (!Files.exists(target.resolve("aar/classes.list"))) {
            deleteTree(target.resolve("aar"));
            deleteTree(classes);
        }
        Files.createDirectories(classes);
        removeAppClasses(classes, target.resolve("aar/classes.list"));
        deleteTree(target.resolve("kotlin-classes"));
        List<Path> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        for (String entry : cp) {
            if (!entry.endsWith(".aar")) continue;
            Path aar = Paths.get(entry);
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = target.resolve("aar").resolve(name);
            if (!Files.exists(dir.resolve(".done"))) {
                deleteTree(dir);
                unpackAar(aar, dir, classes, target.resolve("aar/classes.list"));
                Path res = dir.resolve("res");
                if (Files.isDirectory(res)) ResRewriter.rewrite(res);
                Files.createFile(dir.resolve(".done"));
            }
            Path manifest = dir.resolve("AndroidManifest.xml");
            if (Files.exists(manifest)) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
                if (m.find()) packages.add(m.group(1));
            }
            if (Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res"));
        }
        packages.add("tv.ip.my");
        packages.remove("tv.ip.box");
        try {
            runAapt(base, target, src, resDirs, packages);
        } catch (IllegalStateException e) {
            if (!Boolean.parseBoolean(args[3])) throw e;
            System.out.println("aapt failed: the report goes on without R");
        }
        writeTestConfig(base, target, classes);
        buildNativeStandIns(base, target);
    }

    /** Builds the stand-ins of stubs/native for the native libraries that the app loads, under this machine's names. */
    static void buildNativeStandIns(Path base, Path target) throws Exception {
        Path stubs = base.resolve("stubs/native"), lib = target.resolve("native");
        if (!Files.isDirectory(stubs)) return;
        Files.createDirectories(lib);
        String arch = System.getProperty("os.arch");
        String engine = arch.equals("aarch64") ? "myheart-v8a" : arch.equals("x86") || arch.equals("i386") ? "myheart-x86"
                : arch.startsWith("arm") ? "myheart-v7a-neon" : "myheart-x86_64";
        gcc(base, stubs.resolve("checkcpu.c"), lib.resolve("libcheckcpu.so"), null);
        gcc(base, stubs.resolve("engine_standin.c"), lib.resolve("lib" + engine + ".so"),
                "tv/ip/myheart/MyHeartJni tv/ip/myheart/MyHeartEngine tv/ip/myheart/core/MyEngine");
        gcc(base, stubs.resolve("engine_standin.c"), lib.resolve("libirmfiletransferjni.so"), "tv/ip/irm/filetransfer/FileTransfer");
    }

    static void gcc(Path base, Path source, Path out, String classes) throws Exception {
        String jdk = Paths.get(System.getProperty("java.home")).toString();
        List<String> cmd = new ArrayList<>(List.of("gcc", "-shared", "-fPIC", "-O1", "-I" + jdk + "/include",
                "-I" + jdk + "/include/linux", "-o", out.toString(), source.toString()));
        if (classes != null) cmd.add("-DSTANDIN_CLASSES=\"" + classes + "\"");
        if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) throw new IllegalStateException("gcc failed: " + source);
    }

    static void copySources(Path from, Path to, Set<String> out) throws IOException {
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                String rel = from.relativize(f).toString().replace(File.separatorChar, '/');
                if (isOut(rel, out)) continue;
                Path dest = to.resolve(rel);
                Files.createDirectories(dest.getParent());
                Files.copy(f, dest, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static boolean isOut(String rel, Set<String> out) {
        if (out.contains(rel)) return true;
        for (String o : out) if (o.endsWith("/") && rel.startsWith(o)) return true;
        return false;
    }

    /** Removes the classes of an earlier compile from target/classes, leaving the AARs' classes (listed in list). */
    static void removeAppClasses(Path classes, Path list) throws IOException {
        Set<String> library = Files.exists(list) ? new HashSet<>(Files.readAllLines(list)) : Set.of();
        try (Stream<Path> s = Files.walk(classes)) {
            for (Path f : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator) {
                if (!library.contains(classes.relativize(f).toString())) Files.delete(f);
            }
        }
    }

    static void unpackAar(Path aar, Path dir, Path classes, Path list) throws IOException {
        Files.createDirectories(dir);
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    Files.createDirectories(list.getParent());
                    Files.write(list, unpackJar(new ByteArrayInputStream(zip.readAllBytes()), classes),
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                } else if (n.startsWith("res/") || n.equals("AndroidManifest.xml")) {
                    Path dest = dir.resolve(n);
                    Files.createDirectories(dest.getParent());
                    Files.copy(zip, dest, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Unpacks a jar into classes; returns the paths that it wrote. */
    static List<String> unpackJar(InputStream in, Path classes) throws IOException {
        List<String> written = new ArrayList<>();
        try (ZipInputStream jar = new ZipInputStream(in)) {
            for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory() || n.startsWith("META-INF/") && !n.startsWith("META-INF/services/")
                        && !n.endsWith(".kotlin_module")) continue;
                Path dest = classes.resolve(n);
                if (Files.exists(dest)) continue;
                Files.createDirectories(dest.getParent());
                Files.copy(jar, dest);
                written.add(n);
            }
        }
        return written;
    }

    static void runAapt(Path base, Path target, Path src, List<Path> resDirs, Set<String> packages) throws Exception {
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", FRAMEWORK, "-J", src.toString(), "-F", target.resolve("resources.ap_").toString(),
                "--extra-packages", String.join(":", packages)));
        if (Files.isDirectory(base.resolve("src/main/res"))) cmd.addAll(List.of("-S", base.resolve("src/main/res").toString()));
        for (Path r : resDirs) cmd.addAll(List.of("-S", r.toString()));
        if (Files.isDirectory(base.resolve("src/main/assets"))) cmd.addAll(List.of("-A", base.resolve("src/main/assets").toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        // android:lStar (API 31) is unknown to aapt's framework: core reads it at the index of its own lStar
        try (Stream<Path> s = Files.walk(src)) {
            for (Path r : (Iterable<Path>) s.filter(f -> f.getFileName().toString().equals("R.java"))::iterator) {
                String x = Files.readString(r);
                Matcher m = Pattern.compile("public static final int ColorStateListItem_lStar = (\\d+);").matcher(x);
                if (m.find() && !x.contains("ColorStateListItem_android_lStar"))
                    Files.writeString(r, x.replace(m.group(), m.group() + " public static final int ColorStateListItem_android_lStar = " + m.group(1) + ";"));
            }
        }
    }

    static void writeTestConfig(Path base, Path target, Path classes) throws IOException {
        Path cfg = classes.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_merged_assets=" + base.resolve("src/main/assets") + "\n"
                + "android_custom_package=tv.ip.box\n");
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path f : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(f);
        }
    }

    /** Rewrites library res in place where aapt v1 rejects it. */
    static class ResRewriter {
        static final Pattern MACRO = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>\\s*");
        static final Pattern STYLEABLE = Pattern.compile("(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)", Pattern.DOTALL);
        static final Pattern ATTR_REF = Pattern.compile("\\s*<attr name=\"(android:[^\"]+)\"\\s*/>");

        static void rewrite(Path res) throws IOException {
            List<Path> dirs;
            try (Stream<Path> s = Files.list(res)) { dirs = s.collect(Collectors.toList()); }
            for (Path d : dirs) {
                Matcher v = Pattern.compile("-v(\\d+)").matcher(d.getFileName().toString());
                if (v.find() && Integer.parseInt(v.group(1)) > 29) deleteTree(d);
            }
            Map<String, String> macros = new HashMap<>();
            List<Path> xmls;
            try (Stream<Path> s = Files.walk(res)) { xmls = s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList()); }
            for (Path f : xmls) {
                Matcher m = MACRO.matcher(Files.readString(f));
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
            }
            for (Path f : xmls) {
                String x = Files.readString(f), y = MACRO.matcher(x).replaceAll("");
                y = y.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                y = y.replaceAll("<item name=\"android:lStar\"[^<]*</item>", "").replaceAll("android:lStar=\"[^\"]*\"", "")
                        .replace("<attr name=\"android:lStar\"/>", "");
                for (int i = 0; i < 5 && y.contains("@macro/"); i++) {
                    Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(y);
                    StringBuilder b = new StringBuilder();
                    while (m.find()) m.appendReplacement(b, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), "@null")));
                    m.appendTail(b);
                    y = b.toString();
                }
                y = y.replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>", "<item name=\"$1\" type=\"dimen\">$2</item>");
                y = y.replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
                if (f.getParent().getFileName().toString().startsWith("layout")) y = y.replace("\"@id/", "\"@+id/");
                Matcher st = STYLEABLE.matcher(y);
                StringBuilder b = new StringBuilder();
                while (st.find()) {
                    Set<String> seen = new HashSet<>();
                    Matcher a = ATTR_REF.matcher(st.group(2));
                    StringBuilder inner = new StringBuilder();
                    while (a.find()) a.appendReplacement(inner, seen.add(a.group(1)) ? Matcher.quoteReplacement(a.group()) : "");
                    a.appendTail(inner);
                    st.appendReplacement(b, Matcher.quoteReplacement(st.group(1) + inner + st.group(3)));
                }
                st.appendTail(b);
                y = b.toString();
                if (!y.equals(x)) Files.writeString(f, y);
            }
        }
    }
}
