/*
 * Gates startup on a license check: main calls checkLicenseOrAbort, which takes a key from the
 * LICENSE_KEY environment variable or, failing that, from the first line of a fixed file, then
 * asks LicenseGate to verify it. Each verification result is mapped to a console message and a
 * process exit: status 0 for a valid key, and status 1 through abort or abortWarn for every other
 * outcome. While DISABLE_LICENSE_CHECK is true, the method prints a notice and exits with status 0
 * before any key lookup.
 */
package io.github.lorvilor.licensekeyvalidator;

import dev.respark.licensegate.LicenseGate;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class App {
    private static final boolean DISABLE_LICENSE_CHECK = true; // true skips the license check and exits right away
    private static final String LICENSE_ENABLE_DATE = "2025-10-01"; // date shown as when license validation will be enabled

    // ANSI color constants
    private static final String RESET = "\u001B[0m";
    private static final String RED = "\u001B[31m";
    private static final String GREEN = "\u001B[32m";
    private static final String YELLOW = "\u001B[33m";
    private static final String CYAN = "\u001B[36m";

    /**
     * Every console line starts with this cyan tag, and each colored message ends with RESET so
     * the color does not leak into later output.
     */
    private static final String PREFIX = CYAN + "[LicenseValidator] " + RESET;

    public static void main(String[] args) {
        // Check license before anything else
        checkLicenseOrAbort();

        // Your application logic starts here
        System.out.println(PREFIX + GREEN + "🚀 App is starting..." + RESET);
    }

    private static void checkLicenseOrAbort() {
        // Because the flag is a compile-time constant, this branch decides the whole run:
        // System.exit(0) ends the JVM here, so nothing below it executes.
        if (DISABLE_LICENSE_CHECK) {
            System.out.println(PREFIX + YELLOW + "⚠️  License check is temporarily disabled." + RESET);
            System.out.println(PREFIX + YELLOW + "You will receive your license key in the email you used to order the Egg." + RESET);
            System.out.println(PREFIX + YELLOW + "License validation will be enabled on " + LICENSE_ENABLE_DATE + "." + RESET);
            System.exit(0);
        }

        // Get the license key from LICENSE_KEY environment variable or file
        String licenseKey = System.getenv("LICENSE_KEY");

        // If not found in environment, read from file
        if (licenseKey == null || licenseKey.isBlank()) {
            licenseKey = readLicenseFromFile("/home/container/licence.txt");
        }

        // If still not found, abort
        if (licenseKey == null || licenseKey.isBlank()) {
            abort("No license key provided (/home/container/licence.txt)");
        }

        LicenseGate licenseGate = new LicenseGate("YOUR_LICENSEGATE_USER_ID");
        // The returned enum drives the switch below; each case ends the process, so the break
        // statements are never reached.
        LicenseGate.ValidationType result = licenseGate.verify(licenseKey);

        switch (result) {
            case VALID: {
                System.out.println(PREFIX + GREEN + "✅ License is valid" + RESET);
                System.exit(0);
                break;
            }
            case NOT_FOUND: {
                abort("License not found");
                break;
            }
            case NOT_ACTIVE: {
                abort("License exists but is not active");
                break;
            }
            case EXPIRED: {
                abortWarn("License is expired. Please renew.");
                break;
            }
            case LICENSE_SCOPE_FAILED: {
                abort("License failed scope check (wrong product/version?)");
                break;
            }
            case IP_LIMIT_EXCEEDED: {
                abortWarn("License exceeded IP limit");
                break;
            }
            case RATE_LIMIT_EXCEEDED: {
                abortWarn("Too many validation attempts (rate limited)");
                break;
            }
            case FAILED_CHALLENGE: {
                abort("License failed server challenge validation");
                break;
            }
            case SERVER_ERROR: {
                abort("License server error. Try again later.");
                break;
            }
            case CONNECTION_ERROR: {
                abort("Could not connect to license server (check internet/firewall).");
                break;
            }
            // Catches any ValidationType constant not listed above and prints its name, so new
            // result kinds still stop the app with status 1.
            default: {
                abort("Unknown license validation result: " + result);
            }
        }
    }

    private static void abort(String message) {
        System.err.println(PREFIX + RED + "❌ " + message + RESET);
        System.exit(1);
    }

    /**
     * Gives the same exit status as abort; only the yellow color and warning symbol differ, and it
     * is used for the expiry and limit results.
     */
    private static void abortWarn(String message) {
        System.err.println(PREFIX + YELLOW + "⚠️  " + message + RESET);
        System.exit(1);
    }

    /**
     * Returns only the first line of the file, or null when the file is missing or unreadable, so
     * the caller's null check covers both cases; an empty file also yields null from readLine.
     */
    private static String readLicenseFromFile(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            return reader.readLine();
        } catch (IOException e) {
            return null;
        }
    }
}
