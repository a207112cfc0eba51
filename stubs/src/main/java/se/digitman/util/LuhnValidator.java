/*
 * A small replacement, written from this project's callers, for the outside library
 * se.digitman.util; it has only the members the project calls.
 */
package se.digitman.util;

/**
 * Checks the Luhn check digit of a number such as "556677-8899". Characters other than digits
 * are ignored; a string without digits counts as valid.
 */
public class LuhnValidator {

    private final String number;

    public LuhnValidator(String number) {
        this.number = number;
    }

    public boolean isValid() {
        String digits = number.replaceAll("[^0-9]", "");
        int sum = 0;
        boolean doubled = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int digit = digits.charAt(i) - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }
}
