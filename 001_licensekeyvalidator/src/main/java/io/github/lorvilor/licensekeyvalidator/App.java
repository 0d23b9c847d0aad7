/*
 * Finds a license key and verifies it with the LicenseGate service, printing colored status lines
 * to the console. main prints a banner, then checkLicenseOrAbort takes the key from the
 * LICENSE_KEY environment variable or, failing that, from a license file. validateKey maps each
 * verification result to a message, and handleResult either prints it as a warning or passes it to
 * abort, which ends the process. The only call passes bypass as false, so a valid key exits with
 * status 0 and any other outcome exits with status 1.
 */
package io.github.lorvilor.licensekeyvalidator;

import dev.respark.licensegate.LicenseGate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class App {

  private static final boolean DISABLE_LICENSE_CHECK = false;
  private static final String LICENSE_ENABLE_DATE = "2025-10-01";
  private static final String APP_VERSION = "1.0.1";
  private static final String BUILD_DATE = "2025-10-16";

  /**
   * ANSI escape codes; each colored message ends with RESET so the color does not carry into later
   * terminal output.
   */
  private static final String RESET = "\u001B[0m";
  private static final String BOLD = "\u001B[1m";
  private static final String RED = "\u001B[31m";
  private static final String GREEN = "\u001B[32m";
  private static final String YELLOW = "\u001B[33m";
  private static final String CYAN = "\u001B[36m";
  private static final String PREFIX = CYAN + "[LicenseValidator] " + RESET;

  /**
   * The legacy path is the alternate spelling; readLicenseFromFile moves it to the primary path
   * when it can.
   */
  private static final String LICENSE_PATH_PRIMARY = "/home/container/license.txt";
  private static final String LICENSE_PATH_LEGACY = "/home/container/licence.txt";

  public static void main(String[] args) {
    System.out.println(PREFIX + CYAN + "Starting License Validator v" + APP_VERSION + " (build " + BUILD_DATE + ")" + RESET);
    checkLicenseOrAbort();
    System.out.println(PREFIX + GREEN + "\uD83D\uDE80 App is starting..." + RESET);
  }

  private static void checkLicenseOrAbort() {
    String licenseKey = System.getenv("LICENSE_KEY");
    // A blank environment value counts as missing, so a variable set to spaces still falls back to
    // the files.
    if (licenseKey == null || licenseKey.isBlank()) licenseKey = readLicenseFromFile();

    // Checked again because the file lookup can also return null or an empty string; abort exits,
    // so validateKey never receives a blank key.
    if (licenseKey == null || licenseKey.isBlank()) {
      abort("No license key found. Please check your email and place your key into " + BOLD + LICENSE_PATH_PRIMARY + RESET + ". If you already did, you may be using an illegal version.");
    }

    validateKey(licenseKey, false);
  }

  /**
   * With bypass true, a failed check is printed as a warning and execution continues; with false,
   * the VALID branch exits with 0 and the other results exit with 1 through abort.
   */
  private static void validateKey(String licenseKey, boolean bypass) {
    LicenseGate licenseGate = new LicenseGate("YOUR_LICENSEGATE_USER_ID"); // public LicenseGate user id
    LicenseGate.ValidationType result = licenseGate.verify(licenseKey);

    switch (result) {
      case VALID -> {
        if (bypass) {
          System.out.println(PREFIX + GREEN + "\u2705 License is valid. You are good to go when validation is enabled on " + LICENSE_ENABLE_DATE + "." + RESET);
        } else {
          System.out.println(PREFIX + GREEN + "\u2705 License is valid" + RESET);
          System.exit(0);
        }
      }
      case NOT_FOUND -> handleResult("License not found", bypass);
      case NOT_ACTIVE -> handleResult("License exists but is not active", bypass);
      case EXPIRED -> handleResult("License is expired. Please renew.", bypass);
      case LICENSE_SCOPE_FAILED -> handleResult("License failed scope check (wrong product/version?)", bypass);
      case IP_LIMIT_EXCEEDED -> handleResult("License exceeded IP limit", bypass);
      case RATE_LIMIT_EXCEEDED -> handleResult("Too many validation attempts (rate limited)", bypass);
      case FAILED_CHALLENGE -> handleResult("License failed server challenge validation", bypass);
      case SERVER_ERROR -> handleResult("License server error. Try again later.", bypass);
      case CONNECTION_ERROR -> handleResult("Could not connect to license server (check internet/firewall).", bypass);
      // Catches any ValidationType constant without its own case and includes its name in the
      // message.
      default -> handleResult("Unknown license validation result: " + result, bypass);
    }
  }

  private static void handleResult(String message, boolean bypass) {
    if (bypass) {
      System.out.println(PREFIX + YELLOW + "\u26A0\uFE0F " + message + RESET);
    } else {
      abort(message);
    }
  }

  /**
   * Writes to stderr instead of stdout and exits with status 1, so callers and scripts see the
   * failure.
   */
  private static void abort(String message) {
    System.err.println(PREFIX + RED + "\u274C " + message + RESET);
    System.exit(1);
  }

  /**
   * Tries the primary file first; if that gives no line, a legacy file is renamed to the primary
   * path and read there. If the rename fails, it is read where it is. Returns null when neither
   * file yields a line.
   */
  private static String readLicenseFromFile() {
    String licenseKey = readFirstLineIfExists(LICENSE_PATH_PRIMARY);
    if (licenseKey != null) return licenseKey;

    File legacyFile = new File(LICENSE_PATH_LEGACY);
    if (legacyFile.exists()) {
      File newFile = new File(LICENSE_PATH_PRIMARY);
      boolean renamed = legacyFile.renameTo(newFile);

      if (renamed) {
        System.out.println(PREFIX + YELLOW + "\uD83D\uDD04 Legacy license file ('licence.txt') was automatically renamed to 'license.txt'." + RESET);
        return readFirstLineIfExists(LICENSE_PATH_PRIMARY);
      } else {
        System.out.println(PREFIX + YELLOW + "\u26A0\uFE0F Found legacy license file ('licence.txt') but could not rename it. Using legacy version." + RESET);
        return readFirstLineIfExists(LICENSE_PATH_LEGACY);
      }
    }

    return null;
  }

  /**
   * Returns the trimmed first line, so "  ABC-123  " becomes "ABC-123". Returns null if the file
   * is missing, empty, or cannot be read. A whitespace-only line comes back as "", which the
   * isBlank check rejects.
   */
  private static String readFirstLineIfExists(String path) {
    File file = new File(path);
    if (!file.exists()) return null;

    try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
      String line = reader.readLine();
      return line != null ? line.trim() : null;
    } catch (IOException e) {
      return null;
    }
  }
}
