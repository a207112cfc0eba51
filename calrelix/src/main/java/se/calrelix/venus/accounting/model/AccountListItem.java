/*
 * List item wrapping an Account. Its description is either the account's name followed by its
 * number in parentheses, or the account's own text, chosen by a flag fixed at construction.
 */
package se.calrelix.venus.accounting.model;

import se.calrelix.venus.base.model.DefaultListItem;
import se.calrelix.venus.core.domain.Account;

public class AccountListItem extends DefaultListItem {

        private Account account;
        private boolean byName;

        public AccountListItem (Account account) {
            this(account, false);
        }

        public AccountListItem (Account account, boolean byName) {
            // The base class receives the account's stored description, but getDescription below
            // builds its own text instead. A null account throws here.
            super(account.getId(), account.getDescription());
            this.account = account;
            this.byName = byName;
        }

        public String getDescription() {
           String description;
            if (isByName()) {
                // For an account named "Cash" with number 1910 this gives "Cash (1910)".
                description = account.getName() + " (" + account.getNumber() + ")";
            } else {
                description =  account.toString();
            }

            return description;
        }

        public Account getAccount() {
            return account;
        }

        public boolean isByName() {
            return byName;
        }
    }
