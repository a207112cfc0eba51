package se.calrelix.venus.base.model.tree;

import java.util.List;

import javax.swing.Action;

import se.calrelix.venus.core.domain.meta.Organisation;

/**
 * Adds actions to an organisation's node in the organisation tree. A null entry is a separator.
 * Implementations are found in the default lookup (META-INF/services).
 */
public interface OrganisationActionsFactory
{
    List<Action> getActions(Organisation organisation);
}
