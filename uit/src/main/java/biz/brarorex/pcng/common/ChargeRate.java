package biz.brarorex.pcng.common;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A named cost adjustment per page, per copy or per job. A list of them travels as text (format version 2):
 * one rate per line, fields joined by TAB: name, type, amount (plain decimal with '.'), formatted amount.
 */
public class ChargeRate {
	public enum ChargeRateType {
		PerPage, PerCopy, PerJob
	}

	private static final String FIELD_SEPARATOR = "\t";
	private static final String LINE_SEPARATOR = "\n";

	/** The standard rate: no adjustment. */
	private static final ChargeRate DEFAULT_CHARGE_RATE = new ChargeRate("Standard", 0.0, "", ChargeRateType.PerJob);

	private final String _name;
	private final double _amount;
	private final String _formattedAmount;
	private final ChargeRateType _type;

	public ChargeRate(String name, double amount, String formattedAmount, ChargeRateType type) {
		_name = name;
		_amount = amount;
		_formattedAmount = formattedAmount;
		_type = type;
	}

	public static ChargeRate getDefaultChargeRate() {
		return DEFAULT_CHARGE_RATE;
	}

	/**
	 * @param rateList the rates as the server sends them; an empty string is an empty list
	 */
	public static List<ChargeRate> stringToList(String rateList) {
		List<ChargeRate> rates = new ArrayList<ChargeRate>();
		// Accepts LF or CRLF. Empty lines, including one left by a trailing newline, are skipped,
		// so "" gives an empty list.
		for (String line : rateList.split("\r?\n")) {
			if (line.isEmpty()) {
				continue;
			}
			// Limit -1 keeps trailing empty fields, so "Standard\tPerJob\t0\t" still has four
			// fields.
			String[] fields = line.split(FIELD_SEPARATOR, -1);
			if (fields.length != 4) {
				throw new IllegalArgumentException("Malformed charge rate: " + line);
			}
			// On the wire the type is the second field, but the constructor takes it last. A bad
			// amount or unknown type throws IllegalArgumentException.
			rates.add(new ChargeRate(fields[0], Double.parseDouble(fields[2]), fields[3], ChargeRateType.valueOf(fields[1])));
		}
		return rates;
	}

	/**
	 * @param includeDefault whether the standard rate (no adjustment) is written too; otherwise it is left out
	 */
	public static String listToString(List<ChargeRate> rates, boolean includeDefault) {
		StringBuilder sb = new StringBuilder();
		for (ChargeRate rate : rates) {
			if (rate == DEFAULT_CHARGE_RATE && !includeDefault) {
				continue;
			}
			// Separators go only between lines; there is no trailing newline.
			if (sb.length() > 0) {
				sb.append(LINE_SEPARATOR);
			}
			// Names and formatted amounts must not contain TAB or line breaks, or stringToList
			// will split them wrongly.
			sb.append(rate._name).append(FIELD_SEPARATOR).append(rate._type.name()).append(FIELD_SEPARATOR)
					.append(BigDecimal.valueOf(rate._amount).stripTrailingZeros().toPlainString()).append(FIELD_SEPARATOR).append(rate._formattedAmount);
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		// A rate with no formatted amount shows its name alone; otherwise it shows "name
		// (amount)".
		return _formattedAmount.isEmpty() ? _name : _name + " (" + _formattedAmount + ")";
	}
}
