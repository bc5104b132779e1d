import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Android build step for a plain Maven build (no Gradle, no Android SDK), run with the JDK's
 * single-file source launcher from exec-maven-plugin in generate-sources:
 *
 * <pre>java buildtools/AndroidPrep.java key=value...</pre>
 *
 * <ol>
 *   <li>AAR classes: unpacks classes.jar (and libs/*.jar) of every AAR that Maven resolved into
 *       target/classes (main/runtime AARs) or target/test-classes (test-only AARs, e.g.
 *       androidx.test:monitor), so kotlinc, javac and surefire see them without any classpath
 *       trickery.
 *   <li>Resources: runs Debian's aapt once over the app's res/ and every AAR's res/ (app first,
 *       then AARs in Maven's resolution order), against the API 29 framework-res.apk, producing
 *       the app's R.java, R.txt and a binary resource apk (resources.ap_).
 *   <li>Library R classes: for each AAR with an R.txt, writes &lt;aar package&gt;.R with the
 *       AAR's symbols and the app's final ids (what AGP does).
 *   <li>Robolectric: writes com/android/tools/test_config.properties (merged manifest, resource
 *       apk, package) into target/test-classes.
 *   <li>Sources: copies the source folders into srcOut (and the test sources into testSrcOut),
 *       less the files named in the excludes list (one path a line, relative to the project,
 *       '#' comments); excludes=none keeps all.
 * </ol>
 *
 * Keys: target, mainAars, allAars (files written by dependency:build-classpath), manifest, res,
 * assets (optional), aapt, framework, rOut, base, sources and testSources (comma-separated),
 * excludes, srcOut, testSrcOut.
 */
public class AndroidPrep {

  /**
   * Arguments are key=value. A later duplicate key replaces an earlier one, and a value may itself
   * contain '='.
   */
  public static void main(String[] args) throws Exception {
    long t0 = System.nanoTime();
    Map<String, String> opt = new HashMap<>();
    for (String a : args) {
      int i = a.indexOf('=');
      if (i < 0) throw new IllegalArgumentException("expected key=value: " + a);
      opt.put(a.substring(0, i), a.substring(i + 1));
    }
    Path target = path(opt, "target");
    Path classes = target.resolve("classes");
    Path testClasses = target.resolve("test-classes");
    Path work = target.resolve("android");
    Path rOut = path(opt, "rOut");
    Path manifest = path(opt, "manifest");
    Path appRes = path(opt, "res");
    String aapt = opt.getOrDefault("aapt", "aapt");
    Path framework = path(opt, "framework");
    if (!Files.isRegularFile(framework)) {
      throw new IllegalStateException(
          framework + " not found: apt-get install aapt android-framework-res");
    }

    // work and rOut are wiped so files from AARs or packages dropped since the last run do not
    // linger.
    deleteTree(work);
    deleteTree(rOut);
    Files.createDirectories(classes);
    Files.createDirectories(testClasses);
    Files.createDirectories(rOut);
    Files.createDirectories(work);

    List<Path> mainAars = readPathList(path(opt, "mainAars"));
    List<Path> allAars = readPathList(path(opt, "allAars"));
    Set<Path> mainSet = new HashSet<>(mainAars);
    // A main AAR missing from the allAars list is still unpacked, placed after the others.
    for (Path p : mainAars) if (!allAars.contains(p)) allAars.add(p);

    // 1. unpack every AAR
    List<Lib> libs = new ArrayList<>();
    int n = 0;
    for (Path aar : allAars) {
      Lib lib = new Lib();
      lib.aar = aar;
      // The running index keeps Maven's order visible and keeps two AARs with the same file name
      // apart, e.g. 003-core for the fourth AAR, core.aar.
      lib.dir = work.resolve("aars").resolve(String.format("%03d-%s", n++, stripAar(aar)));
      // Only AARs on the main list reach target/classes; the rest go to target/test-classes.
      unpackAar(aar, lib.dir, mainSet.contains(aar) ? classes : testClasses);
      Path libManifest = lib.dir.resolve("AndroidManifest.xml");
      // No manifest or no package attribute leaves pkg null, and the AAR then gets no R class.
      lib.pkg = Files.isRegularFile(libManifest) ? manifestPackage(libManifest) : null;
      libs.add(lib);
    }

    // 2. aapt: app res first (it wins), then the AARs in Maven's resolution order
    String appPkg = manifestPackage(manifest);
    Path apk = work.resolve("resources.ap_");
    // -m writes R.java under package folders in rOut. --auto-add-overlay lets the later -S folders
    // add resources the earlier ones lack, not just override them.
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
        "-M", manifest.toString(), "-I", framework.toString(),
        "-J", rOut.toString(), "--output-text-symbols", work.toString(), "-F", apk.toString()));
    if (Files.isDirectory(appRes)) cmd.addAll(List.of("-S", appRes.toString()));
    for (Lib lib : libs) {
      if (Files.isDirectory(lib.dir.resolve("res"))) cmd.addAll(List.of("-S", lib.dir.resolve("res").toString()));
    }
    if (opt.containsKey("assets") && Files.isDirectory(path(opt, "assets"))) {
      cmd.addAll(List.of("-A", path(opt, "assets").toString()));
    }
    for (Lib lib : libs) {
      if (Files.isDirectory(lib.dir.resolve("assets"))) cmd.addAll(List.of("-A", lib.dir.resolve("assets").toString()));
    }
    // Saved before the run so a failure can point at the exact command.
    Files.write(work.resolve("aapt-command.txt"), String.join("\n", cmd).getBytes(StandardCharsets.UTF_8));
    // Output is read to the end before waitFor, so aapt cannot block on a full pipe.
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    int rc = p.waitFor();
    if (rc != 0) {
      System.err.println(out);
      throw new IllegalStateException("aapt failed (exit " + rc + "), command in " + work.resolve("aapt-command.txt"));
    }
    // Output is shown only on failure, or when a verbose key is given, whatever its value.
    if (!out.isBlank() && opt.containsKey("verbose")) System.out.println(out);

    // 3. R classes for the libraries' packages, from their R.txt and the app's final ids
    Map<String, Symbol> appSymbols = readRTxt(work.resolve("R.txt"));
    // TreeMaps keep packages and types sorted, so the generated R files come out the same on every
    // run.
    Map<String, Map<String, Map<String, Symbol>>> byPkg = new TreeMap<>();
    int missing = 0;
    for (Lib lib : libs) {
      Path rTxt = lib.dir.resolve("R.txt");
      // The app's own package is skipped because aapt already wrote its R.java.
      if (lib.pkg == null || lib.pkg.equals(appPkg) || !Files.isRegularFile(rTxt)) continue;
      Map<String, Map<String, Symbol>> types = byPkg.computeIfAbsent(lib.pkg, k -> new TreeMap<>());
      for (Symbol s : readRTxt(rTxt).values()) {
        // Each library symbol takes the app's final id. A symbol missing from the app's R.txt is
        // counted and left out.
        Symbol app = appSymbols.get(s.key());
        if (app == null) {
          missing++;
          continue;
        }
        types.computeIfAbsent(app.type, k -> new LinkedHashMap<>()).put(app.name, app);
      }
    }
    for (Map.Entry<String, Map<String, Map<String, Symbol>>> e : byPkg.entrySet()) {
      // A package whose symbols were all unresolved gets no R class.
      if (e.getValue().isEmpty()) continue;
      writeR(rOut, e.getKey(), e.getValue());
    }

    // 4. Robolectric's build-system API: com/android/tools/test_config.properties
    Path props = testClasses.resolve("com/android/tools/test_config.properties");
    Files.createDirectories(props.getParent());
    String text = "android_merged_manifest=" + manifest + "\n"
        + "android_resource_apk=" + apk + "\n"
        + "android_custom_package=" + appPkg + "\n";
    // ISO 8859-1 is the encoding Properties.load(InputStream) reads.
    Files.write(props, text.getBytes(StandardCharsets.ISO_8859_1));

    int left = copySources(opt, "sources", "srcOut") + copySources(opt, "testSources", "testSrcOut");

    System.out.printf("AndroidPrep: %d files left out of the build, %d AARs (%d test-only), %d library R classes, %d unresolved library symbols, %.1fs%n",
        left, libs.size(), libs.size() - mainAars.size(), byPkg.size(), missing, (System.nanoTime() - t0) / 1e9);
  }

  /** Copies the source folders to srcOut, less the listed files; returns how many were left out. */
  static int copySources(Map<String, String> opt, String sources, String srcOut) throws IOException {
    // No output key for this set means nothing is copied and 0 is returned.
    if (!opt.containsKey(srcOut)) return 0;
    Path base = path(opt, "base");
    Path out = path(opt, srcOut);
    // Cleared first so files excluded or deleted since the last run drop out of the output.
    deleteTree(out);
    Set<Path> skip = new HashSet<>();
    String ex = opt.getOrDefault("excludes", "none");
    // excludes=none, or an excludes file that does not exist, leaves nothing out.
    if (!ex.equals("none") && Files.isRegularFile(Paths.get(ex))) {
      for (String line : Files.readAllLines(Paths.get(ex), StandardCharsets.UTF_8)) {
        String l = line.trim();
        // Resolved against base and normalized so they compare equal to the walked paths, which
        // come from normalized absolute roots.
        if (!l.isEmpty() && !l.startsWith("#")) skip.add(base.resolve(l).normalize());
      }
    }
    int left = 0;
    for (String dir : opt.get(sources).split(",")) {
      Path root = base.resolve(dir.trim()).normalize();
      if (!Files.isDirectory(root)) continue;
      try (Stream<Path> s = Files.walk(root)) {
        for (Path f : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator) {
          String n = f.getFileName().toString();
          // Only .kt and .java files are copied or counted; anything else in the source folders
          // stays behind.
          if (!(n.endsWith(".kt") || n.endsWith(".java"))) continue;
          if (skip.contains(f)) {
            left++;
            continue;
          }
          // Each root's layout is rebuilt under out. If two roots hold the same relative file,
          // Files.copy throws because it does not overwrite.
          Path to = out.resolve(root.relativize(f).toString());
          Files.createDirectories(to.getParent());
          Files.copy(f, to);
        }
      }
    }
    return left;
  }

  static final class Lib {
    Path aar;
    Path dir;
    String pkg;
  }

  static final class Symbol {
    String javaType; // int or int[]
    String type;     // attr, id, styleable ...
    String name;
    String value;

    /**
     * e.g. "attr colorPrimary". The same key names the same resource in the app's and a library's
     * R.txt.
     */
    String key() {
      return type + " " + name;
    }
  }

  /**
   * Matches lines like "int attr colorPrimary 0x7f010001" and "int[] styleable View { 0x7f010000,
   * 0x7f010001 }"; group 4 is the rest of the line.
   */
  private static final Pattern R_LINE = Pattern.compile("^(int(?:\\[\\])?)\\s+(\\w+)\\s+(\\w+)\\s+(.*)$");

  static Map<String, Symbol> readRTxt(Path file) throws IOException {
    Map<String, Symbol> m = new LinkedHashMap<>();
    for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
      Matcher x = R_LINE.matcher(line.trim());
      // Blank lines and any other lines are skipped.
      if (!x.matches()) continue;
      Symbol s = new Symbol();
      s.javaType = x.group(1);
      s.type = x.group(2);
      s.name = x.group(3);
      s.value = x.group(4).trim();
      // A repeated key keeps the last line's value in the first line's position.
      m.put(s.key(), s);
    }
    return m;
  }

  static void writeR(Path root, String pkg, Map<String, Map<String, Symbol>> types) throws IOException {
    StringBuilder b = new StringBuilder();
    b.append("/* Generated by buildtools/AndroidPrep.java from the AAR's R.txt and the app's ids. */\n");
    b.append("package ").append(pkg).append(";\n\npublic final class R {\n  private R() {}\n");
    for (Map.Entry<String, Map<String, Symbol>> t : types.entrySet()) {
      b.append("  public static final class ").append(t.getKey()).append(" {\n    private ")
          .append(t.getKey()).append("() {}\n");
      for (Symbol s : t.getValue().values()) {
        // The value text goes in verbatim, so the braces of an int[] line become an array
        // initializer.
        b.append("    public static final ").append(s.javaType).append(' ').append(s.name).append(" = ")
            .append(s.value).append(";\n");
      }
      b.append("  }\n");
    }
    b.append("}\n");
    // e.g. package androidx.core lands in rOut/androidx/core/R.java.
    Path f = root.resolve(pkg.replace('.', '/')).resolve("R.java");
    Files.createDirectories(f.getParent());
    Files.write(f, b.toString().getBytes(StandardCharsets.UTF_8));
  }

  /** Unpacks res/, assets/, AndroidManifest.xml, R.txt to dir and the jars' content to classesDir. */
  static void unpackAar(Path aar, Path dir, Path classesDir) throws IOException {
    try (ZipFile zip = new ZipFile(aar.toFile())) {
      for (ZipEntry e : java.util.Collections.list(zip.entries())) {
        String name = e.getName();
        if (e.isDirectory()) continue;
        // Jar contents go straight from the nested stream into the classes dir; the jar itself is
        // never written out.
        if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
          try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
            unpackJar(jar, classesDir);
          }
        } else if (name.startsWith("res/values") && name.endsWith(".xml")) {
          try (InputStream in = zip.getInputStream(e)) {
            String xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Path f = safeResolve(dir, name);
            Files.createDirectories(f.getParent());
            Files.write(f, sanitizeValues(xml).getBytes(StandardCharsets.UTF_8));
          }
        } else if (name.startsWith("res/") || name.startsWith("assets/")
            || name.equals("AndroidManifest.xml") || name.equals("R.txt")) {
          try (InputStream in = zip.getInputStream(e)) {
            copy(in, safeResolve(dir, name), false);
          }
        }
      }
    }
  }

  private static final Pattern ATTR_TAG = Pattern.compile("<attr\\b[^>]*>");
  private static final Pattern FORMAT = Pattern.compile("\\s+format\\s*=\\s*\"[^\"]*\"");

  /**
   * aapt2-built AARs may re-declare a framework attribute with a format inside a
   * declare-styleable (constraintlayout 2.x: {@code <attr format="float" name="android:alpha"/>});
   * aapt2 ignores the format, aapt 1 reports "already defined". Drop the format there.
   */
  static String sanitizeValues(String xml) {
    // Matches each opening attr tag up to its first '>'. Only tags naming an android: attribute
    // lose their format, wherever they sit.
    Matcher m = ATTR_TAG.matcher(xml);
    StringBuilder b = new StringBuilder();
    while (m.find()) {
      String tag = m.group();
      if (tag.contains("name=\"android:")) tag = FORMAT.matcher(tag).replaceAll("");
      // quoteReplacement stops a '$' or '\' in the tag from being read as a group reference.
      m.appendReplacement(b, Matcher.quoteReplacement(tag));
    }
    m.appendTail(b);
    return b.toString();
  }

  static void unpackJar(ZipInputStream jar, Path classesDir) throws IOException {
    for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
      String name = e.getName();
      // These entries are kept out of the shared classes dir. Any other name that two jars share
      // ends up as the later jar's copy.
      if (e.isDirectory() || name.equals("META-INF/MANIFEST.MF") || name.endsWith("module-info.class")
          || name.startsWith("META-INF/versions/")) {
        continue;
      }
      // service registrations of several AARs must be merged, not overwritten
      copy(jar, safeResolve(classesDir, name), name.startsWith("META-INF/services/"));
    }
  }

  static void copy(InputStream in, Path f, boolean append) throws IOException {
    Files.createDirectories(f.getParent());
    // Appending applies only to a file an earlier jar already wrote; otherwise the file is created
    // or truncated.
    boolean add = append && Files.exists(f);
    try (OutputStream o = add
        ? Files.newOutputStream(f, StandardOpenOption.APPEND)
        : Files.newOutputStream(f)) {
      // A newline first stops the previous file's last line, if it lacks one, from running into
      // this file's first.
      if (add) o.write('\n');
      // On a ZipInputStream this reads only the current entry.
      in.transferTo(o);
    }
  }

  static Path safeResolve(Path dir, String name) {
    Path f = dir.resolve(name).normalize();
    // Entries such as "../x" that would land outside dir stop the build.
    if (!f.startsWith(dir)) throw new IllegalArgumentException("bad zip entry " + name);
    return f;
  }

  /**
   * Takes the first package attribute inside the opening manifest tag; attributes on other tags
   * never match.
   */
  private static final Pattern PACKAGE = Pattern.compile("<manifest\\b[^>]*?\\bpackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL);

  static String manifestPackage(Path manifest) throws IOException {
    Matcher m = PACKAGE.matcher(new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8));
    // null when the manifest has no package attribute.
    return m.find() ? m.group(1) : null;
  }

  static List<Path> readPathList(Path file) throws IOException {
    List<Path> l = new ArrayList<>();
    // A missing or blank list file means no AARs.
    if (!Files.exists(file)) return l;
    String s = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim();
    if (s.isEmpty()) return l;
    // Entries are separated by the platform path separator: ':' on Linux, ';' on Windows.
    for (String x : s.split(java.io.File.pathSeparator)) {
      // Absolute and normalized, so the two lists compare equal in mainSet and contains.
      if (!x.isBlank()) l.add(Paths.get(x.trim()).toAbsolutePath().normalize());
    }
    return l;
  }

  static String stripAar(Path aar) {
    String s = aar.getFileName().toString();
    // e.g. core-1.0.aar gives core-1.0.
    return s.endsWith(".aar") ? s.substring(0, s.length() - 4) : s;
  }

  static Path path(Map<String, String> opt, String key) {
    String v = opt.get(key);
    if (v == null) throw new IllegalArgumentException("missing " + key + "=...");
    // Relative values resolve against the launcher's working directory.
    return Paths.get(v).toAbsolutePath().normalize();
  }

  static void deleteTree(Path root) throws IOException {
    if (!Files.exists(root)) return;
    try (Stream<Path> s = Files.walk(root)) {
      // Reverse order visits children before their parent, so every directory is empty when it is
      // deleted.
      for (Path p : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
    }
  }
}
