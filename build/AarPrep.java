/*
 * Unpacks the AARs listed in the aarList file, copies their class files into the classes
 * directory, and runs aapt to write R.java under gen plus the resource apk. A stamp file limits
 * unpacking to once per AAR. Each AAR adds an -S folder when it has resources, and an
 * --extra-packages entry when its classes reference its own R. aapt is skipped when R.java exists
 * and the apk is newer than all inputs.
 */
import java.io.*; import java.nio.file.*; import java.util.*; import java.util.regex.*; import java.util.stream.*; import java.util.zip.*;
/** `java AarPrep.java key=value...`: unpack AARs, their classes -> target/classes, aapt -> R.java + resource apk. */
public class AarPrep {
  public static void main(String[] args) throws Exception {
    Map<String, String> o = new HashMap<>();
    // Splits at the first '=', so "k=a=b" gives key k and value a=b; a repeated key keeps its last
    // value.
    for (String a : args) o.put(a.substring(0, a.indexOf('=')), a.substring(a.indexOf('=') + 1));
    Path classes = Path.of(o.get("classes")), manifest = Path.of(o.get("manifest")), res = Path.of(o.get("res"));
    Path apk = Path.of(o.get("apk")), gen = Path.of(o.get("gen"));
    List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest.toString(),
        "-I", o.get("framework"), "-J", gen.toString(), "-F", apk.toString(), "-S", res.toString())); // first -S wins
    Set<String> pkgs = new LinkedHashSet<>();
    long newest = Math.max(mtime(manifest), walk(res).mapToLong(AarPrep::mtime).max().orElse(0));
    String list = Files.readString(Path.of(o.get("aarList"))).trim(); // written by dependency:build-classpath
    for (String f : list.isEmpty() ? new String[0] : list.split(File.pathSeparator)) {
      Path aar = Path.of(f), dir = Path.of(o.get("unpackTo"), aar.getFileName().toString().replaceAll("\\.aar$", ""));
      Path jar = dir.resolve("classes.jar"), stamp = dir.resolve(".unpacked");
      newest = Math.max(newest, mtime(aar));
      if (mtime(stamp) < mtime(aar)) { // once per AAR version: keeps target/classes unchanged on later builds
        unzip(aar, dir, false);
        for (Path j : walk(dir).filter(p -> p.equals(jar) || p.toString().matches(".*/libs/[^/]+\\.jar")).toList()) unzip(j, classes, true);
        // Written last, so an unpack that throws leaves no stamp and is retried on the next run.
        Files.write(stamp, new byte[0]);
      }
      if (walk(dir.resolve("res")).anyMatch(Files::isRegularFile)) cmd.addAll(List.of("-S", dir.resolve("res").toString()));
      String pkg = pkg(dir.resolve("AndroidManifest.xml")); // an R for every AAR whose code uses its own R
      // com.example.lib becomes com/example/lib/R$, which matches nested R classes such as
      // R$string in the jar's class files.
      if (pkg != null && Files.exists(jar) && mentions(jar, pkg.replace('.', '/') + "/R$")) pkgs.add(pkg);
    }
    for (String p : o.getOrDefault("extraPackages", "").split(":")) if (!p.isEmpty()) pkgs.add(p);
    if (!pkgs.isEmpty()) cmd.addAll(List.of("--extra-packages", String.join(":", pkgs)));
    if (o.containsKey("applicationId")) cmd.addAll(List.of("--rename-manifest-package", o.get("applicationId")));
    // Runs after the loop, so unpacking still happens. With -m, aapt writes R.java under the
    // package's folders, e.g. gen/com/example/app/R.java, and a missing apk has time 0 and forces
    // a run.
    if (Files.exists(gen.resolve(pkg(manifest).replace('.', '/') + "/R.java")) && mtime(apk) > newest) return; // up to date
    Files.createDirectories(gen);
    System.out.println("[aar-prep] " + String.join(" ", cmd));
    // The apk is deleted on failure so its time reads 0 and the next run does not count as up to
    // date.
    if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) { Files.deleteIfExists(apk); throw new IllegalStateException("aapt failed"); }
  }
  static long mtime(Path p) { return p.toFile().lastModified(); } // 0 when missing
  static Stream<Path> walk(Path p) throws IOException {
    if (!Files.exists(p)) return Stream.empty();
    try (Stream<Path> s = Files.walk(p)) { return s.toList().stream(); }
  }
  static String pkg(Path manifest) throws IOException {
    Matcher m = Pattern.compile("\\bpackage\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(manifest));
    return m.find() ? m.group(1) : null;
  }
  static boolean mentions(Path jar, String s) throws IOException { // constant-pool string search in the .class files
    try (ZipFile z = new ZipFile(jar.toFile())) {
      for (ZipEntry e : Collections.list(z.entries())) {
        if (!e.getName().endsWith(".class")) continue;
        // ISO-8859-1 maps each byte to one char, so ASCII text in the constant pool appears
        // unchanged in the string.
        try (InputStream in = z.getInputStream(e)) { if (new String(in.readAllBytes(), "ISO-8859-1").contains(s)) return true; }
      }
    }
    return false;
  }
  static void unzip(Path zip, Path to, boolean classesOnly) throws IOException {
    to = to.toAbsolutePath().normalize();
    try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        String n = e.getName();
        Path out = to.resolve(n).normalize();
        // Skips entries whose normalized path leaves the target, e.g. ../x; with classesOnly, only
        // .class entries outside META-INF are kept.
        if (e.isDirectory() || !out.startsWith(to) || classesOnly && (!n.endsWith(".class") || n.startsWith("META-INF/"))) continue;
        Files.createDirectories(out.getParent());
        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }
}
