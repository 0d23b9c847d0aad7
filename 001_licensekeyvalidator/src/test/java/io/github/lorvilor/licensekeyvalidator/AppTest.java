/*
 * Tests App end to end by starting it in a separate JVM with a chosen LICENSE_KEY value, then
 * checking its output streams, exit status and which key files are left. All tests share the fixed
 * directory /home/container. claimContainer skips the class if key files are already there and
 * creates the directory. removeKeyFiles clears both file names after each test. releaseContainer
 * removes the directory only if this class created it.
 */
package io.github.lorvilor.licensekeyvalidator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runs App in a child JVM, as it is started in its container, against the real key files. */
class AppTest {

  private static final Path CONTAINER = Path.of("/home/container");
  private static final Path PRIMARY = CONTAINER.resolve("license.txt");
  private static final Path LEGACY = CONTAINER.resolve("licence.txt");
  private static boolean createdContainer;

  record Run(int status, String out, String err) {}

  /**
   * Reads stdout to its end, then stderr, and only then calls waitFor, so the returned status
   * belongs to a child that has finished.
   */
  static Run run(String licenseKey) throws Exception {
    ProcessBuilder builder = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", System.getProperty("java.class.path"), App.class.getName());
    // The child inherits the parent's environment, so a null key must remove the variable for App
    // to fall back to the key files.
    if (licenseKey == null) builder.environment().remove("LICENSE_KEY");
    else builder.environment().put("LICENSE_KEY", licenseKey);
    Process process = builder.start();
    String out = new String(process.getInputStream().readAllBytes());
    String err = new String(process.getErrorStream().readAllBytes());
    return new Run(process.waitFor(), out, err);
  }

  @BeforeAll
  static void claimContainer() throws Exception {
    // Skips every test instead of running, because removeKeyFiles would otherwise delete key files
    // this class did not write.
    assumeFalse(Files.exists(PRIMARY) || Files.exists(LEGACY), "key files already in /home/container");
    // Recorded before createDirectories, so releaseContainer deletes only a directory this class
    // made.
    createdContainer = !Files.isDirectory(CONTAINER);
    Files.createDirectories(CONTAINER);
  }

  @AfterEach
  void removeKeyFiles() throws Exception {
    Files.deleteIfExists(PRIMARY);
    Files.deleteIfExists(LEGACY);
  }

  @AfterAll
  static void releaseContainer() throws Exception {
    if (createdContainer) Files.deleteIfExists(CONTAINER);
  }

  @Test
  void environmentKeyIsVerifiedAndWinsOverFiles() throws Exception {
    // A legacy file is present alongside the environment key; the last two assertions expect it
    // neither read nor renamed.
    Files.writeString(LEGACY, "FILE-KEY\n");
    Run run = run("ABC-123");
    assertTrue(run.out().contains("Starting License Validator v1.0.1 (build 2025-10-16)"), run.out());
    assertTrue(run.err().contains("License not found"), run.err());
    assertEquals(1, run.status());
    assertTrue(Files.exists(LEGACY));
    assertFalse(Files.exists(PRIMARY));
  }

  @Test
  void missingOrBlankKeyAbortsBeforeVerification() throws Exception {
    // A null key leaves the variable unset and a whitespace-only key is set but blank; both are
    // expected to stop with exit status 1 before any verification message.
    for (String licenseKey : new String[] {null, "   "}) {
      Run run = run(licenseKey);
      assertTrue(run.err().contains("No license key found"), run.err());
      assertFalse(run.err().contains("License not found"), run.err());
      assertEquals(1, run.status());
    }
  }

  @Test
  void primaryFileFirstLineIsTheKey() throws Exception {
    // Padding around the first line is expected to be trimmed and later lines ignored.
    Files.writeString(PRIMARY, "  ABC-123  \nsecond line\n");
    Run run = run(null);
    assertTrue(run.err().contains("License not found"), run.err());
    assertEquals(1, run.status());

    // A blank first line counts as no key, even though the second line holds one.
    Files.writeString(PRIMARY, "\nABC-123\n");
    run = run(null);
    assertTrue(run.err().contains("No license key found"), run.err());
    assertEquals(1, run.status());
  }

  @Test
  void legacyFileIsRenamedThenVerified() throws Exception {
    // Only the old spelling exists; App is expected to move it to license.txt and then verify its
    // key.
    Files.writeString(LEGACY, "ABC-123\n");
    Run run = run(null);
    assertTrue(run.out().contains("automatically renamed to 'license.txt'"), run.out());
    assertTrue(run.err().contains("License not found"), run.err());
    assertEquals(1, run.status());
    assertTrue(Files.exists(PRIMARY));
    assertFalse(Files.exists(LEGACY));
  }
}
