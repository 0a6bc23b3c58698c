/*
 * Shows a print job's document, printer, page count and cost as caption and value label pairs in a
 * transparent two-column grid under a titled border. The constructor builds the four rows once.
 * displayJobDetails then fills the value labels from a ClientPrintJob. setCost can replace the
 * cost text and decides whether later displayJobDetails calls overwrite it. Captions come from
 * message keys prefixed "PrintJobDetails.".
 */
package biz.brarorex.pcng.client.uit;

import biz.brarorex.pcng.common.ClientPrintJob;
import biz.brarorex.pcng.util.Messages;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows the details of a print job (document, printer, pages and cost) in the popups.
 */
@SuppressWarnings("serial")
public class PrintJobDetailsPanel extends JPanel {

    private final JLabel _documentLabel = new JLabel();
    private final JLabel _printerLabel = new JLabel();
    private final JLabel _pagesLabel = new JLabel();
    private final JLabel _costLabel = new JLabel();
    private boolean _showCost = true;

    public PrintJobDetailsPanel() {
        // Zero rows lets the grid grow one row per addRow call, with two columns for caption and
        // value, 8px horizontal and 2px vertical gaps.
        super(new GridLayout(0, 2, 8, 2));
        setOpaque(false);
        setBorder(BorderFactory.createTitledBorder(getMessage("title")));
        addRow("document", _documentLabel);
        addRow("printer", _printerLabel);
        addRow("pages", _pagesLabel);
        addRow("cost", _costLabel);
    }

    /**
     * The caption must be added before the value because GridLayout fills cells left to right;
     * reversing the order would swap the columns.
     */
    private void addRow(String key, JLabel value) {
        add(new JLabel(getMessage(key)));
        add(value);
    }

    public void displayJobDetails(ClientPrintJob job) {
        _documentLabel.setText(job.getDocumentName());
        _printerLabel.setText(job.getPrinterName());
        // With colour pages the message gets total and colour counts, e.g. 10 pages with 3 in
        // colour formats "PrintJobDetails.pages-color" with "10" and "3"; with 0 colour pages the
        // label shows just "10".
        _pagesLabel.setText(job.getColorPages() > 0
            ? Messages.getString(UserClient.class, "PrintJobDetails.pages-color",
                String.valueOf(job.getTotalPages()), String.valueOf(job.getColorPages()))
            : String.valueOf(job.getTotalPages()));
        // While _showCost is false, the label keeps whatever setCost last put there.
        if (_showCost) {
            _costLabel.setText(job.getFormattedCost());
        }
    }

    /**
     * Sets the cost shown; an empty cost hides it from then on.
     */
    public void setCost(String cost) {
        // A null cost hides it just like an empty one, and any later non-empty cost turns the job
        // cost back on.
        _showCost = cost != null && !cost.isEmpty();
        _costLabel.setText(cost);
    }

    private static String getMessage(String key) {
        return Messages.getString(UserClient.class, "PrintJobDetails." + key);
    }
}
