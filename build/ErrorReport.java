import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import javax.tools.*;

/**
 * The whole-tree error report (mvn -q -Perrors generate-sources): compiles every file of src/main/java, in the build
 * or not, Kotlin with kotlinc and Java with javac, and prints each file's error count and the totals, without failing.
 * -Derrors.show=PREFIX also prints the messages of the files whose path starts with PREFIX (relative to src/main/java).
 * Args: basedir, build folder, Kotlin version, prefix to show, class path.
 */
public class ErrorReport {
    static final Pattern KT_ERROR = Pattern.compile("^(\\S+\\.kt):(\\d+):(\\d+): error: (.*)$");

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]), target = Paths.get(args[1]), src = base.resolve("src/main/java"), work = target.resolve("errors");
        String kotlinVersion = args[2], show = args[3].equals("-") ? "" : args[3], cp = args[4];
        if (Files.exists(work)) try (Stream<Path> s = Files.walk(work)) {
            for (Path f : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(f);
        }
        Path gen = work.resolve("gen"), ktOut = work.resolve("kt"), javaOut = work.resolve("java");
        Files.createDirectories(ktOut);
        Files.createDirectories(javaOut);
        // the generated R classes of target/build-src, and the stubs
        try (Stream<Path> s = Files.walk(target.resolve("build-src"))) {
            for (Path r : (Iterable<Path>) s.filter(f -> f.getFileName().toString().equals("R.java"))::iterator) {
                Path dest = gen.resolve(target.resolve("build-src").relativize(r));
                if (Files.exists(src.resolve(target.resolve("build-src").relativize(r)))) continue; // the tree's own R
                Files.createDirectories(dest.getParent());
                Files.copy(r, dest);
            }
        }
        List<Path> roots = new ArrayList<>(List.of(src, gen));
        if (Files.isDirectory(base.resolve("stubs/java"))) roots.add(base.resolve("stubs/java"));

        Map<String, List<String>> errors = new TreeMap<>();
        List<String> kt = files(List.of(src), ".kt"), java = files(roots, ".java");
        for (String f : kt) errors.put(rel(src, f), new ArrayList<>());
        for (String f : files(List.of(src), ".java")) errors.put(rel(src, f), new ArrayList<>());

        // Kotlin, with the Java sources for resolution. Then again without the Kotlin files that failed, so that javac
        // sees the classes of the others (only the first round's errors are counted).
        Set<String> failed = new HashSet<>();
        for (int round = 0; round < 10; round++) {
            List<String> kcmd = new ArrayList<>(List.of("java", "-Xmx6g", "-cp", kotlinCompiler(kotlinVersion),
                    "org.jetbrains.kotlin.cli.jvm.K2JVMCompiler", "-no-stdlib", "-no-reflect", "-jvm-target", "17",
                    "-cp", cp, "-d", ktOut.toString()));
            for (Path r : roots) kcmd.add("-Xjava-source-roots=" + r);
            for (String f : kt) if (!failed.contains(rel(src, f))) kcmd.add(f);
            Set<String> failedNow = new HashSet<>();
            Process p = new ProcessBuilder(kcmd).redirectErrorStream(true).start();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                for (String line; (line = in.readLine()) != null; ) {
                    Matcher m = KT_ERROR.matcher(line);
                    if (!m.matches()) {
                        if (line.startsWith("error:") || line.startsWith("exception:") || line.contains("File being compiled") || line.contains("Caused by")) System.err.println("kotlinc: " + line);
                        continue;
                    }
                    failedNow.add(rel(src, m.group(1)));
                    if (round == 0) add(errors, rel(src, m.group(1)), m.group(2) + ": " + m.group(4));
                }
            }
            if (p.waitFor() == 0 || failedNow.isEmpty()) break;
            System.err.println("kotlinc round " + round + ": " + failedNow.size() + " files fail" + (round > 0 ? " " + failedNow : ""));
            failed.addAll(failedNow);
        }

        // Java, against the Kotlin classes when kotlinc got that far
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        DiagnosticCollector<JavaFileObject> diags = new DiagnosticCollector<>();
        try (StandardJavaFileManager fm = javac.getStandardFileManager(diags, null, null)) {
            List<String> opts = List.of("-proc:none", "-encoding", "UTF-8", "-Xmaxerrs", "1000000", "-XDshould-stop.ifError=FLOW",
                    "-nowarn", "-cp", cp + File.pathSeparator + ktOut, "-d", javaOut.toString());
            javac.getTask(new StringWriter(), fm, diags, opts, null, fm.getJavaFileObjectsFromStrings(java)).call();
        }
        for (Diagnostic<? extends JavaFileObject> d : diags.getDiagnostics()) {
            if (d.getKind() != Diagnostic.Kind.ERROR || d.getSource() == null) continue;
            add(errors, rel(src, d.getSource().getName()), d.getLineNumber() + ": " + d.getMessage(null).replaceAll("\\s*\n\\s*", " | "));
        }

        int total = 0, files = 0, javaErrors = 0, ktErrors = 0;
        for (Map.Entry<String, List<String>> e : errors.entrySet()) {
            int n = e.getValue().size();
            if (n == 0) continue;
            files++;
            total += n;
            if (e.getKey().endsWith(".kt")) ktErrors += n; else javaErrors += n;
            System.out.println(n + "\t" + e.getKey());
            if (!show.isEmpty() && e.getKey().startsWith(show)) for (String m : e.getValue()) System.out.println("\t\t" + m);
        }
        System.out.println("total: " + total + " errors (Java " + javaErrors + ", Kotlin " + ktErrors + ") in " + files
                + " of " + errors.size() + " files");
    }

    static void add(Map<String, List<String>> errors, String file, String message) {
        errors.computeIfAbsent(file, k -> new ArrayList<>()).add(message);
    }

    static String rel(Path src, String file) {
        Path f = Paths.get(file).toAbsolutePath().normalize();
        return f.startsWith(src) ? src.relativize(f).toString() : f.toString();
    }

    static List<String> files(List<Path> roots, String ending) throws IOException {
        List<String> out = new ArrayList<>();
        for (Path r : roots) {
            try (Stream<Path> s = Files.walk(r)) {
                s.filter(f -> f.toString().endsWith(ending)).forEach(f -> out.add(f.toString()));
            }
        }
        return out;
    }

    /** The class path of the Kotlin compiler that kotlin-maven-plugin downloaded. */
    static String kotlinCompiler(String version) throws IOException {
        Path repo = Paths.get(System.getProperty("user.home"), ".m2/repository");
        List<String> jars = new ArrayList<>();
        for (String dir : List.of("org/jetbrains/kotlin/kotlin-compiler-embeddable/" + version,
                "org/jetbrains/kotlin/kotlin-stdlib/" + version, "org/jetbrains/kotlin/kotlin-script-runtime/" + version,
                "org/jetbrains/kotlin/kotlin-daemon-embeddable/" + version, "org/jetbrains/kotlin/kotlin-reflect",
                "org/jetbrains/intellij/deps/trove4j", "org/jetbrains/kotlinx/kotlinx-coroutines-core-jvm", "org/jetbrains/annotations/13.0")) {
            Path d = repo.resolve(dir);
            if (!Files.isDirectory(d)) continue;
            try (Stream<Path> s = Files.walk(d)) {
                s.filter(f -> f.toString().endsWith(".jar")).sorted(Comparator.reverseOrder()).limit(1)
                        .forEach(f -> jars.add(f.toString()));
            }
        }
        return String.join(File.pathSeparator, jars);
    }
}
