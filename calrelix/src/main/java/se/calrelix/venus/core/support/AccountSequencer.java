/*
 * Turns account specifications made of comma-separated single numbers and dash ranges into lists.
 * An instance resolves them to Account objects from a map built once in the constructor,
 * optionally keeping only accounts that are in use. The static utility expands the same syntax
 * into sorted number strings without consulting any accounts. A malformed range in the utility
 * throws AccountSequencerException, and bounds that are not numbers throw NumberFormatException in
 * both paths.
 */
package se.calrelix.venus.core.support;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import se.calrelix.venus.core.domain.Account;

/**
 * Makes a List of accounts from descriptions provided by end-user. An account
 * description is made like this: 1900-2000, 3500-3502 which actually means:
 * 1900, 1901, 1902, ..., 1999, 2000, 3500, 3501, 3502. This class generates an
 * ArrayList from such a string. Trying to generate ArrayList from a
 * specification with a different format will result in a RuntimeException.
 */
public class AccountSequencer {
	/**
	 * Keyed by each account's number string, so a later account with the same number replaces an
	 * earlier one.
	 */
	private Map<String, Account> accounts = new HashMap<String, Account>();

	/**
	 * A null list leaves the map empty, so every lookup then returns an empty list.
	 */
	public AccountSequencer(List<Account> accountList) {
		if (accountList != null) {
			for (Account account : accountList) {
				accounts.put(account.getNumber(), account);
			}
		}
	}

	public List<Account> getAccounts(String... accountNumbers) {
		return getAccounts(false, accountNumbers);
	}

	public List<Account> getAccounts(boolean affectedAccountsOnly, String... accountNumbers) {
		List<Account> result = new ArrayList<Account>();
		// A null array, or a lone null argument, returns an empty list instead of failing on
		// split.
		if (accountNumbers != null && !(accountNumbers.length == 1 && accountNumbers[0] == null)) {
			for (String number : accountNumbers) {
				// support to send in CSV, which
				// makes it easier to send in simple lists of numbers.
				for (String numberPart : number.split(",")) {
					numberPart = numberPart.trim();
					// Without a dash the part must equal a map key exactly after trimming, so
					// "1900" does not match a key "01900".
					if (numberPart.indexOf("-") == -1) {
						if (accounts.containsKey(numberPart)) {
							if (affectedAccountsOnly) {
								if (accounts.get(numberPart).isInUse()) {
									result.add(accounts.get(numberPart));
								}
							} else {
								result.add(accounts.get(numberPart));
							}
						}
					} else {
						// Splits at the first dash; a bound that is not a number throws
						// NumberFormatException.
						int accountNumber = Integer.valueOf(numberPart
								.substring(0, numberPart.indexOf("-")).trim());
						int endAccount = Integer.valueOf(numberPart
								.substring(numberPart.indexOf("-") + 1).trim());
						// The TreeMap gives ascending numeric order whatever the HashMap order is,
						// so "3500-3502" yields 3500, 3501, 3502.
						Map<Integer, Account> inRange = new TreeMap<Integer, Account>();
						for (Map.Entry<String, Account> entry : accounts.entrySet()) {
							// Keys that are not canonical integers return null and never fall
							// inside a range.
							Integer value = toAccountNumber(entry.getKey());
							if (value != null && value >= accountNumber && value <= endAccount) {
								inRange.put(value, entry.getValue());
							}
						}
						for (Account account : inRange.values()) {
							if (affectedAccountsOnly) {
								if (account.isInUse()) {
									result.add(account);
								}
							} else {
								result.add(account);
							}
						}
					}
				}
			}
			return result;
		}
		return result;
	}

	private static Integer toAccountNumber(String key) {
		if (key == null) {
			return null;
		}
		try {
			int value = Integer.parseInt(key);
			// Rejects non-canonical forms: "0100" parses to 100, but "100" differs from "0100", so
			// the result is null.
			return key.equals(String.valueOf(value)) ? Integer.valueOf(value) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	// --------------------------------------------------------------------------------------------------------------------
	// Utility part.
	// --------------------------------------------------------------------------------------------------------------------
	public static List<String> getAccountNumbers(String... accountIntervals) {
		// String keys drop duplicates and sort lexicographically, so "999" comes after "1000".
		Map<String, String> accountNumberMap = new TreeMap<String, String>();
		String errorMessage = "Ogiltig intervallspecifikation: ";
		for (String accountInterval : accountIntervals) {
			for (String splittedInterval : accountInterval.split(",")) {
				if (splittedInterval.contains("-")) { // nn-nn
					// Both "1-2-3" and "5-" fail the length check and throw.
					String[] lowHigh = splittedInterval.split("-");
					if (lowHigh.length != 2) {
						throw new AccountSequencerException(errorMessage + accountInterval, null);
					}
					int low = Integer.valueOf(lowHigh[0].trim());
					int high = Integer.valueOf(lowHigh[1].trim());
					// Reversed bounds throw; equal bounds give one number.
					if (low > high) {
						throw new AccountSequencerException(errorMessage + accountInterval, null);
					}
					// A long counter keeps i++ from overflowing when high is Integer.MAX_VALUE.
					for (long i = low; i <= high; i++) {
						accountNumberMap.put(i + "", i + "");
					}
				} else { // single number
					// Single entries are trimmed but not checked to be numeric.
					accountNumberMap.put(splittedInterval.trim(), splittedInterval.trim());
				}
			}
		}
		return new ArrayList<String>(accountNumberMap.keySet());
	}

	public static void main(String[] args) {
		System.out.println(getAccountNumbers("2630-2640, 2610-2613,2616"));
	}

	public static class AccountSequencerException extends RuntimeException {
		public AccountSequencerException(String message, Throwable cause) {
			super(message, cause);
		}
	}

}
