/*
 * Static string checks, each requiring the whole input to match a fixed regular expression or
 * length range, plus helpers that normalize and prefix organization numbers. Each method calls a
 * method on its argument, so a null input throws NullPointerException.
 */
package se.calrelix.skalman.data;

@Deprecated
public class Validator {

    public static boolean isValidEmail(String test) {
        return test.matches("(?i)[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}");
    }

    public static boolean isNumeric(String test) {
        return test.matches("[0-9]+");
    }

    public static boolean isValidOrgNumber(String test) {
        // Normalizing first lets hyphenated 12-digit input pass: "19000101-1234" becomes
        // "190001011234", then "0001011234", which is ten digits.
        test = Validator.trimOrgNumber(test);
        return test.matches("[0-9]{10}");
    }

    public static String trimOrgNumber(String orgNumber) {
        orgNumber = orgNumber.trim();
        // remove hyphen
        orgNumber = orgNumber.replaceAll("-", "");
        // if 12 digits, remove first two
        if (orgNumber.length() == 12) {
            // Only an exact length of 12 after hyphen removal is shortened; other lengths are
            // returned as they are and left for the caller to reject.
            orgNumber = orgNumber.substring(2);
        }
        return orgNumber;
    }

    /**
     * Prefixes an organization number with 16 if its third digit is greater
     * than 1, otherwise with 19.
     *
     * @param orgNumber The organization number to prefix
     * @return A prefixed version of the given organization number
     */
    public static String addOrgNumberPrefix(String orgNumber) {

        String prefix = "";

        // Inputs shorter than three characters throw StringIndexOutOfBoundsException, and a
        // non-digit third character throws NumberFormatException; "5560001234" has third digit 6
        // and becomes "165560001234".
        int thirdDigit = Integer.parseInt(orgNumber.substring(2, 3));

        if (thirdDigit > 1) {
            prefix = "16";
        } else {
            prefix = "19";
        }

        return prefix + orgNumber;
    }

    public static boolean isValidZipCode(String test) {
        return test.matches("[0-9]{3} [0-9]{2}");
    }

    public static boolean isValidPhoneNumber(String test) {
        // An optional plus, 2 to 7 digits, a hyphen, then one or more digits, so "08-123456"
        // passes.
        return test.matches("(\\+){0,1}[0-9]{2,7}-[0-9]+");
    }

    public static boolean isValidCardNumber(String test) {
        return test.matches("[0-9]{16}");
    }

    public static boolean isValidCardExpDate(String test) {
        return test.matches("[0-9]{4}");
    }

    public static boolean isValidCardCvx2(String test) {
        return test.matches("[0-9]{3}");
    }

    public static boolean isValidPassword(String test) {
        // Only the length counts: 6 to 10 characters pass, whatever they are.
        if (test.length() > 5 && test.length() < 11) {
            return true;
        }
        return false;
    }

    public static boolean isValidDateString(String test) {

        // Only the digit layout is checked, so "9999-99-99" also passes.
        if (test.length() == 10 && test.matches("[0-9]{4}-[0-9]{2}-[0-9]{2}")) {
            return true;
        }

        return false;
    }

    public static void main(String[] args) {
        if (Validator.isValidOrgNumber("19000101-1234")) {
            System.out.println("yes");
        } else {
            System.out.println("no");
        }
    }
}
