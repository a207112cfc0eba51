/*
 * Walks the folder named by the first argument and collects every path ending in .jrxml. It then
 * compiles each one with JasperCompileManager into a .jasper file at the same relative path under
 * the second argument. Missing parent folders are created first.
 */
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.sf.jasperreports.engine.JasperCompileManager;

/**
 * Build step (run by exec-maven-plugin on the module's classpath): compiles each report template
 * args[0]/.../name.jrxml to args[1]/.../name.jasper.
 */
public class CompileReports {

    public static void main(String[] args) throws Exception {
        Path sources = Paths.get(args[0]);
        Path classes = Paths.get(args[1]);
        List<Path> templates;
        try (Stream<Path> files = Files.walk(sources)) {
            // The list is built inside the try block so the walk stream is closed before any
            // output is written.
            templates = files.filter(file -> file.toString().endsWith(".jrxml")).collect(Collectors.toList());
        }
        for (Path template : templates) {
            // For example, sources/a/b.jrxml becomes classes/a/b.jasper. The $ anchor means only
            // the final extension is replaced.
            Path compiled = classes.resolve(sources.relativize(template).toString().replaceFirst("\\.jrxml$", ".jasper"));
            Files.createDirectories(compiled.getParent());
            JasperCompileManager.compileReportToFile(template.toString(), compiled.toString());
        }
    }
}
