/*
 * Supplies the organisation tree's extra actions: a list holding a null entry followed by an
 * export action bound to the given organisation.
 */
package se.calrelix.venus.box.action;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

import se.calrelix.venus.base.model.tree.OrganisationActionsFactory;
import se.calrelix.venus.core.domain.meta.Organisation;

public class OrganisationExportActionsFactory implements OrganisationActionsFactory {

    @Override
    public List<Action> getActions(Organisation organisation) {

        List<Action> actions = new ArrayList<Action>();

        actions.add(null);

        actions.add(new ExportOrganisationAction(organisation));

        return actions;
    }
}
