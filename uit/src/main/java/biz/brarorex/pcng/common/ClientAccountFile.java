package biz.brarorex.pcng.common;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an account list (format version 3, UTF-8): the bytes the server sends, or the local accounts file.
 * Blank lines and lines starting with '#' are skipped; every other line holds 7 TAB-separated fields:
 * id, parent name, sub name (empty for a parent), code, disabled (Y or N), comment option, invoice option.
 */
public class ClientAccountFile {
	private static final int SUPPORTED_VERSION = 3;
	private static final int FIELD_COUNT = 7;

	private ClientAccountFile() {
	}

	/**
	 * Checks the version given by the caller; no version is read from the file.
	 */
	public static List<ClientAccount> readClientAccountFile(String path, int version, boolean loadDisabled) throws IOException {
		try (InputStream in = new FileInputStream(path)) {
			return readClientAccountsFromStream(in, version, loadDisabled);
		}
	}

	/**
	 * @param loadDisabled whether disabled accounts are kept (otherwise they are dropped)
	 * @throws IOException on a read error, an unsupported version, or a malformed line (its number is in the message)
	 */
	public static List<ClientAccount> readClientAccountsFromStream(InputStream in, int version, boolean loadDisabled) throws IOException {
		// Checked before reading, so a wrong version fails without consuming the stream.
		if (version != SUPPORTED_VERSION) {
			throw new IOException("Unsupported account list format version: " + version);
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		List<ClientAccount> accounts = new ArrayList<ClientAccount>();
		int lineNumber = 0;
		String line;
		while ((line = reader.readLine()) != null) {
			// Counts skipped lines too, so the number in an error matches the file line.
			lineNumber++;
			// Whitespace-only lines are skipped as well. '#' must be the very first character.
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			ClientAccount account = parseAccount(line, lineNumber);
			// Disabled lines are parsed before they are dropped, so they must still be well
			// formed.
			if (loadDisabled || !account.isDisabled()) {
				accounts.add(account);
			}
		}
		return accounts;
	}

	private static ClientAccount parseAccount(String line, int lineNumber) throws IOException {
		// Limit -1 keeps trailing empty fields, so an empty last field still counts toward seven.
		String[] fields = line.split("\t", -1);
		// The disabled flag must be exactly "Y" or "N"; case matters.
		if (fields.length != FIELD_COUNT || !(fields[4].equals("Y") || fields[4].equals("N"))) {
			throw malformed(line, lineNumber, null);
		}
		try {
			// Only the id is trimmed; names and code are kept as they are. A bad id or unknown
			// option name throws IllegalArgumentException, which is reported as malformed with its
			// cause.
			ClientAccount account = new ClientAccount(Long.parseLong(fields[0].trim()));
			account.setParentName(fields[1]);
			account.setSubName(fields[2]);
			account.setFullPin(fields[3]);
			account.setDisabled(fields[4].equals("Y"));
			account.setComments(AccountCommentOption.valueOf(fields[5]));
			account.setInvoicing(AccountInvoiceOption.valueOf(fields[6]));
			return account;
		} catch (IllegalArgumentException e) {
			throw malformed(line, lineNumber, e);
		}
	}

	private static IOException malformed(String line, int lineNumber, Exception cause) {
		return new IOException("Malformed account at line " + lineNumber + ": " + line, cause);
	}
}
