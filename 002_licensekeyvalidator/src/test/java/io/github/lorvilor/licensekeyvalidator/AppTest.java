/*
 * Runs App in a child JVM with a key set and expects the check to be skipped. The run should exit
 * with status 0 and print the disabled-check notices on stdout. Stderr should hold nothing
 * mentioning License, and stdout should have no "App is starting" line.
 */
package io.github.lorvilor.licensekeyvalidator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;

/** Runs App in a child JVM, as it is started in its container. */
class AppTest {

  @Test
  void disabledCheckSkipsVerificationAndExitsZero() throws Exception {
    ProcessBuilder builder = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", System.getProperty("java.class.path"), App.class.getName());
    builder.environment().put("LICENSE_KEY", "ABC-123");
    Process process = builder.start();
    String out = new String(process.getInputStream().readAllBytes());
    String err = new String(process.getErrorStream().readAllBytes());
    assertEquals(0, process.waitFor());
    assertTrue(out.contains("License check is temporarily disabled."), out);
    assertTrue(out.contains("You will receive your license key in the email"), out);
    assertTrue(out.contains("License validation will be enabled on 2025-10-01."), out);
    // Rejects any stderr text containing "License", which covers both a missing-key and a
    // failed-verification error.
    assertFalse(err.contains("License"), err);
    assertFalse(out.contains("App is starting"), out);
  }
}
