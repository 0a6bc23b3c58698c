package biz.brarorex.pcng.client.uit;

import biz.brarorex.pcng.common.ClientAccount;
import biz.brarorex.pcng.util.swing.DisabledComboBox;

/**
 * Tells the account combo box which of its items are disabled accounts.
 */
class AccountDisabledTester implements DisabledComboBox.DisabledTester {

    @Override
    public boolean isDisabled(Object item) {
        // Anything that is not a ClientAccount, including null or a prompt string, is never shown
        // as disabled.
        return item instanceof ClientAccount && ((ClientAccount) item).isDisabled();
    }
}
