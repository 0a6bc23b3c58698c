/*
 * Checks ChargeRate's tab-separated list text. Reading and then writing gives back the same lines,
 * empty text reads as an empty list, and the default rate is left out when writing.
 */
package biz.brarorex.pcng.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ChargeRateTest {
	@Test
	public void rateListReadsAndWritesFormatVersion2() {
		// Each line holds four fields: name, type, amount and display amount. toString joins the
		// name with the display amount in brackets. The trailing newline that is read is not
		// written back.
		String text = "Duplex discount\tPerPage\t-0.02\t-$0.02\nBinding\tPerCopy\t1.5\t$1.50";
		List<ChargeRate> rates = ChargeRate.stringToList(text + "\n");
		assertEquals(2, rates.size());
		assertEquals("Duplex discount (-$0.02)", rates.get(0).toString());
		assertEquals(text, ChargeRate.listToString(rates, false));
		assertTrue(ChargeRate.stringToList("").isEmpty());
	}

	@Test
	public void writtenListLeavesOutTheStandardRate() {
		List<ChargeRate> rates = Arrays.asList(ChargeRate.getDefaultChargeRate(),
				new ChargeRate("Custom", 0.0001, "0.00", ChargeRate.ChargeRateType.PerJob));
		// Only the custom rate is written, and its amount keeps its full precision, 0.0001.
		assertEquals("Custom\tPerJob\t0.0001\t0.00", ChargeRate.listToString(rates, false));
	}
}
