/*
 * Exposes each localized string of this component's resource bundle through a pair of static
 * methods that share one bundle holder. The plain method formats the entry at once and returns a
 * String. Its underscore-prefixed twin returns a Localizable that keeps the key and arguments, so
 * the text can be resolved later for a given locale. Methods taking arg1 pass it into the entry's
 * placeholder. Each method name mirrors its bundle key with the dot replaced by an underscore, so
 * adding a key means adding both methods with the matching key string.
 */
package org.jenkinsci.plugins.prismacloud;

import org.jvnet.localizer.Localizable;
import org.jvnet.localizer.ResourceBundleHolder;
import org.kohsuke.accmod.Restricted;
import org.kohsuke.accmod.restrictions.NoExternalUse;

/**
 * Convenience methods to access the localized resource strings for this component.
 */
@Restricted(NoExternalUse.class)
public class Messages {

    /**
     * Created once when the class loads and shared by every accessor; it looks up the bundle named
     * after this class, so the properties files must sit beside Messages in the same package.
     */
    private final static ResourceBundleHolder holder = ResourceBundleHolder.get(Messages.class);

    /**
     * Nothing is stored in this class; each call looks the entry up through holder, so the text
     * follows the locale that is current at call time.
     */
    public static String Portlet_WarningsPriorityGraph() {
        return holder.format("Portlet.WarningsPriorityGraph");
    }

    /**
     * A new Localizable is built on each call and no lookup happens here; the bundle is consulted
     * only when the object is later turned into text.
     */
    public static Localizable _Portlet_WarningsPriorityGraph() {
        return new Localizable(holder, "Portlet.WarningsPriorityGraph");
    }

    public static String ResultAction_Summary() {
        return holder.format("ResultAction.Summary");
    }

    public static Localizable _ResultAction_Summary() {
        return new Localizable(holder, "ResultAction.Summary");
    }

    /**
     * arg1 is passed as the entry's only format argument; for example, a count of 3 is substituted
     * wherever the entry's first placeholder stands.
     */
    public static String ResultAction_MultipleFixedWarnings(Object arg1) {
        return holder.format("ResultAction.MultipleFixedWarnings", arg1);
    }

    /**
     * The argument is kept inside the Localizable and substituted only when it is rendered, so a
     * mutable argument is read at that later time, not now.
     */
    public static Localizable _ResultAction_MultipleFixedWarnings(Object arg1) {
        return new Localizable(holder, "ResultAction.MultipleFixedWarnings", arg1);
    }

    public static String ResultAction_OneNewWarning() {
        return holder.format("ResultAction.OneNewWarning");
    }

    public static Localizable _ResultAction_OneNewWarning() {
        return new Localizable(holder, "ResultAction.OneNewWarning");
    }

    public static String Column_Description() {
        return holder.format("Column.Description");
    }

    public static Localizable _Column_Description() {
        return new Localizable(holder, "Column.Description");
    }

    public static String Portlet_WarningsTotalsGraph() {
        return holder.format("Portlet.WarningsTotalsGraph");
    }

    public static Localizable _Portlet_WarningsTotalsGraph() {
        return new Localizable(holder, "Portlet.WarningsTotalsGraph");
    }

    /**
     * Singular counterpart of ResultAction_MultipleWarnings; choosing between the one-item and the
     * multiple-item entry is left to the caller, since nothing here inspects a count.
     */
    public static String ResultAction_OneWarning() {
        return holder.format("ResultAction.OneWarning");
    }

    public static Localizable _ResultAction_OneWarning() {
        return new Localizable(holder, "ResultAction.OneWarning");
    }

    public static String ResultAction_OneFixedWarning() {
        return holder.format("ResultAction.OneFixedWarning");
    }

    public static Localizable _ResultAction_OneFixedWarning() {
        return new Localizable(holder, "ResultAction.OneFixedWarning");
    }

    public static String FixedVulnerabilitiesDetail_Name() {
        return holder.format("FixedVulnerabilitiesDetail.Name");
    }

    public static Localizable _FixedVulnerabilitiesDetail_Name() {
        return new Localizable(holder, "FixedVulnerabilitiesDetail.Name");
    }

    public static String ImageBuilder_Name() {
        return holder.format("ImageBuilder.Name");
    }

    public static Localizable _ImageBuilder_Name() {
        return new Localizable(holder, "ImageBuilder.Name");
    }

    public static String Trend_Name() {
        return holder.format("Trend.Name");
    }

    public static Localizable _Trend_Name() {
        return new Localizable(holder, "Trend.Name");
    }

    public static String Portlet_WarningsNewVsFixedGraph() {
        return holder.format("Portlet.WarningsNewVsFixedGraph");
    }

    public static Localizable _Portlet_WarningsNewVsFixedGraph() {
        return new Localizable(holder, "Portlet.WarningsNewVsFixedGraph");
    }

    /**
     * Any Object is accepted; if the entry uses a plain {0} placeholder, a number such as 1234 is
     * rendered with locale grouping, for example 1,234 in English.
     */
    public static String ResultAction_MultipleWarnings(Object arg1) {
        return holder.format("ResultAction.MultipleWarnings", arg1);
    }

    public static Localizable _ResultAction_MultipleWarnings(Object arg1) {
        return new Localizable(holder, "ResultAction.MultipleWarnings", arg1);
    }

    /**
     * Only this health-report variant takes a count; the single-item and no-item entries below
     * take none, so their texts cannot include a number.
     */
    public static String ResultAction_HealthReportMultipleItems(Object arg1) {
        return holder.format("ResultAction.HealthReportMultipleItems", arg1);
    }

    public static Localizable _ResultAction_HealthReportMultipleItems(Object arg1) {
        return new Localizable(holder, "ResultAction.HealthReportMultipleItems", arg1);
    }

    public static String Column_Header() {
        return holder.format("Column.Header");
    }

    public static Localizable _Column_Header() {
        return new Localizable(holder, "Column.Header");
    }

    public static String ScanResultAction_IconFileName() {
        return holder.format("ScanResultAction.IconFileName");
    }

    public static Localizable _ScanResultAction_IconFileName() {
        return new Localizable(holder, "ScanResultAction.IconFileName");
    }

    public static String CodeScanResultAction_Name() {
        return holder.format("CodeScanResultAction.Name");
    }

    public static Localizable _CodeScanResultAction_Name() {
        return new Localizable(holder, "CodeScanResultAction.Name");
    }

    public static String FunctionBuilder_Name() {
        return holder.format("FunctionBuilder.Name");
    }

    public static Localizable _FunctionBuilder_Name() {
        return new Localizable(holder, "FunctionBuilder.Name");
    }

    public static String Portlet_WarningsTable() {
        return holder.format("Portlet.WarningsTable");
    }

    public static Localizable _Portlet_WarningsTable() {
        return new Localizable(holder, "Portlet.WarningsTable");
    }

    /**
     * Follows the same shape as the warning counts: a caller with one image uses
     * ResultAction_OneImage, and one with several passes the count here.
     */
    public static String ResultAction_MultipleImages(Object arg1) {
        return holder.format("ResultAction.MultipleImages", arg1);
    }

    public static Localizable _ResultAction_MultipleImages(Object arg1) {
        return new Localizable(holder, "ResultAction.MultipleImages", arg1);
    }

    public static String ServerlessScanResultAction_Name() {
        return holder.format("ServerlessScanResultAction.Name");
    }

    public static Localizable _ServerlessScanResultAction_Name() {
        return new Localizable(holder, "ServerlessScanResultAction.Name");
    }

    public static String Publisher_Name() {
        return holder.format("Publisher.Name");
    }

    public static Localizable _Publisher_Name() {
        return new Localizable(holder, "Publisher.Name");
    }

    public static String ResultAction_HealthReportSingleItem() {
        return holder.format("ResultAction.HealthReportSingleItem");
    }

    public static Localizable _ResultAction_HealthReportSingleItem() {
        return new Localizable(holder, "ResultAction.HealthReportSingleItem");
    }

    public static String ResultAction_HealthReportNoItem() {
        return holder.format("ResultAction.HealthReportNoItem");
    }

    public static Localizable _ResultAction_HealthReportNoItem() {
        return new Localizable(holder, "ResultAction.HealthReportNoItem");
    }

    public static String NewVulnerabilitiesDetail_Name() {
        return holder.format("NewVulnerabilitiesDetail.Name");
    }

    public static Localizable _NewVulnerabilitiesDetail_Name() {
        return new Localizable(holder, "NewVulnerabilitiesDetail.Name");
    }

    /**
     * PatternError takes no argument, so the message cannot name the pattern that caused it.
     */
    public static String PatternError() {
        return holder.format("PatternError");
    }

    public static Localizable _PatternError() {
        return new Localizable(holder, "PatternError");
    }

    public static String ImageScanResultAction_Name() {
        return holder.format("ImageScanResultAction.Name");
    }

    public static Localizable _ImageScanResultAction_Name() {
        return new Localizable(holder, "ImageScanResultAction.Name");
    }

    public static String ResultAction_OneImage() {
        return holder.format("ResultAction.OneImage");
    }

    public static Localizable _ResultAction_OneImage() {
        return new Localizable(holder, "ResultAction.OneImage");
    }

    /**
     * As with the other one-argument accessors, a null arg1 is handed to the formatter unchanged
     * and is rendered as the text null.
     */
    public static String ResultAction_MultipleNewWarnings(Object arg1) {
        return holder.format("ResultAction.MultipleNewWarnings", arg1);
    }

    public static Localizable _ResultAction_MultipleNewWarnings(Object arg1) {
        return new Localizable(holder, "ResultAction.MultipleNewWarnings", arg1);
    }

    /**
     * New pairs should keep this shape: a formatting method plus an underscore twin using the
     * identical key string, because a mistyped key is only detected when the bundle is searched.
     */
    public static String CodeBuilder_Name() {
        return holder.format("CodeBuilder.Name");
    }

    /**
     * For this twin, that lookup waits until the returned object is rendered, so a bad key here
     * can go unnoticed well after the call.
     */
    public static Localizable _CodeBuilder_Name() {
        return new Localizable(holder, "CodeBuilder.Name");
    }

}
