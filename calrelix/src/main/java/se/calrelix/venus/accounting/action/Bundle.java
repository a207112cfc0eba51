/*
 * Supplies localized display strings for the accounting actions. Each static method fetches the
 * text for a key named after itself from the resource bundle that NbBundle finds for this class's
 * package. The methods are package-private, so only classes in this package can call them. A key
 * absent from the bundle makes NbBundle.getMessage throw MissingResourceException at call time, so
 * renaming a method or key means renaming the matching properties entry as well.
 */
package se.calrelix.venus.accounting.action;

import org.openide.util.NbBundle;

class Bundle {
    /**
     * The key string must match the bundle entry exactly, and the lookup is repeated on every call
     * rather than cached.
     */
    static String CTL_AddVoucherNumberSeriesAction() {
        return NbBundle.getMessage(Bundle.class,"CTL_AddVoucherNumberSeriesAction");
    }

    static String CTL_ClearVoucherFiltersAction() {
        return NbBundle.getMessage(Bundle.class,"CTL_ClearVoucherFiltersAction");
    }

    static String CTL_CreateSampleOrganisationAction() {
        return NbBundle.getMessage(Bundle.class,"CTL_CreateSampleOrganisationAction");
    }

    static String CTL_DeleteVoucherAction() {
        return NbBundle.getMessage(Bundle.class,"CTL_DeleteVoucherAction");
    }

    static String CTL_EditCopiedVoucherAction() {
        return NbBundle.getMessage(Bundle.class,"CTL_EditCopiedVoucherAction");
    }

    static String CTL_EditMirrorVoucherAction() {
        return NbBundle.getMessage(Bundle.class,"CTL_EditMirrorVoucherAction");
    }

    static String CTL_EditNewVoucherAction() {
        return NbBundle.getMessage(Bundle.class,"CTL_EditNewVoucherAction");
    }

    static String CTL_ExportStandardAccountingPlanAction() {
        return NbBundle.getMessage(Bundle.class,"CTL_ExportStandardAccountingPlanAction");
    }

    static String CTL_ImportAccountsFromAccountingPlanAction() {
        return NbBundle.getMessage(Bundle.class,"CTL_ImportAccountsFromAccountingPlanAction");
    }

    static String CTL_InspectAccountsAction() {
        return NbBundle.getMessage(Bundle.class,"CTL_InspectAccountsAction");
    }

    static String CTL_InspectVoucherHistoryAction() {
        return NbBundle.getMessage(Bundle.class,"CTL_InspectVoucherHistoryAction");
    }

    static String CTL_OpenRegistrationGuideAction() {
        return NbBundle.getMessage(Bundle.class,"CTL_OpenRegistrationGuideAction");
    }

    static String CTL_PrepareExportAccountingSchemeAction() {
        return NbBundle.getMessage(Bundle.class,"CTL_PrepareExportAccountingSchemeAction");
    }

    static String CTL_PrintVoucherAction() {
        return NbBundle.getMessage(Bundle.class,"CTL_PrintVoucherAction");
    }

    static String CTL_SaveEditedVoucherAction() {
        return NbBundle.getMessage(Bundle.class,"CTL_SaveEditedVoucherAction");
    }

    private void Bundle() {
    }
}
