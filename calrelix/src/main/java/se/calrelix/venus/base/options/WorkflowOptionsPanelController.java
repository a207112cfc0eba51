package se.calrelix.venus.base.options;

/**
 * Options controller of WorkflowPanel, registered in the layer under the id "WorkflowOptions".
 */
public final class WorkflowOptionsPanelController extends AbstractOptionsPanelController<WorkflowPanel> {

    @Override
    protected WorkflowPanel createPanel() {
        return new WorkflowPanel();
    }

    @Override
    public void update() {
        getPanel().load();
    }

    @Override
    public void applyChanges() {
        getPanel().store();
    }
}
