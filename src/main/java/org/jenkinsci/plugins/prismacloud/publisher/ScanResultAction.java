/*
 * Stores one scan's vulnerability and compliance findings for a Jenkins build and supplies the
 * values the build page shows. getAll merges the two persisted lists on every call, and counts,
 * the severity distribution, the summary text and the comparisons with earlier builds all read
 * from it. getLastActions walks back through previous builds to find actions of the same concrete
 * class and scan correlation id, and caches them so getNewVulnerabilities and
 * getFixedVulnerabilities share one lookup. The run comes from onAttached or onLoad and is not
 * persisted, so getLastActions and getProjectActions need one of those calls first.
 */
package org.jenkinsci.plugins.prismacloud.publisher;

import hudson.Util;
import hudson.model.Action;
import hudson.model.Run;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jenkins.model.RunAction2;
import jenkins.tasks.SimpleBuildStep;

import org.jenkinsci.plugins.prismacloud.Messages;
import org.jenkinsci.plugins.prismacloud.shared.CLIScanResult;

/**
 * Action object to render the result in the build page.
 * This data type is also used by Jenkins core to store the plugin result as part of a build.
 * Hence, any changes to this data type will have to maintain backward compatibility.
 *
 */
public abstract class ScanResultAction implements RunAction2, SimpleBuildStep.LastBuildAction, Comparable<ScanResultAction> {
    /**
     * Pins the serialization version of this persisted type.
     */
    private static final long serialVersionUID = 1L;
    private String consoleLink;
    private List<PublishedVulnerability> vulns;
    private List<PublishedVulnerability> compliance;
    /**
     * Transient fields are not written with the build: run is restored through onLoad, and all is
     * rebuilt by every getAll call.
     */
    private transient Run run;
    private transient List<PublishedVulnerability> all;
    // only populated if getLastActions for this run was called
    protected transient List<ScanResultAction> last;
    /**
     * Persisted id that separates several actions of the same class on one build. It is appended
     * to the URL name and used to match actions across builds, and a null value reads as an empty
     * string through getScanCorrelationId.
     */
    private String scanCorrelationId;

    public abstract CLIScanResult.Result.EntityInfo.ScanType getScanType();

    /**
     * Returns the number unique of images in the vulnerabilities
     *
     * @return the number of images
     */
    public int getNumberOfItems() {
        // Counts distinct entity ids across vulnerabilities and compliance issues; for example,
        // findings on entities A, A and B give 2.
        Set<String> items = new HashSet<>();
        for (PublishedVulnerability vuln : getAll()) {
            if (!items.contains(vuln.getEntityId())) {
                items.add(vuln.getEntityId());
            }
        }

        return items.size();
    }

    /**
     * Returns all vulnerabilities.
     *
     * @return all vulnerabilities.
     */
    public List<PublishedVulnerability> getVulnerabilities() {
        // When nothing was stored, a fresh empty list is returned, so additions to it are lost.
        // Otherwise the stored list itself is returned, and changes to it stay in this action.
        if (vulns == null) {
            return new ArrayList<>();
        }

        return vulns;
    }

    /**
     * Returns all compliance issues.
     *
     * @return all compliance issues
     */
    public List<PublishedVulnerability> getComplianceIssues() {
        // Same rule as getVulnerabilities: a fresh empty list when none was stored, otherwise the
        // stored list.
        if (compliance == null) {
            return new ArrayList<>();
        }

        return this.compliance;
    }

    /**
     * Returns a list of vulnerabilities and compliance issues
     */
    public List<PublishedVulnerability> getAll() {
        // Builds a new list on each call, with vulnerabilities first and compliance issues after,
        // so changing the result leaves the stored lists untouched.
        all = new ArrayList<>();
        if (vulns != null) {
            all.addAll(vulns);
        }
        if (compliance != null) {
            all.addAll(compliance);
        }
        return all;
    }

    /**
     * Returns previous run actions of the same type
     */
    @SuppressWarnings("unchecked")
    public List<ScanResultAction> getLastActions() {
        // A cached result is returned as is, even when empty, so the search runs at most once per
        // in-memory instance.
        if (last != null) {
            return this.last;
        }
        last = new ArrayList<>();

        // Stops at the first earlier build holding any action of the same concrete class and keeps
        // only those with an equal correlation id. If that build has such actions but none match,
        // the result is empty and older builds are not searched. If no earlier build has this
        // class, the empty list created above stays cached.
        for (Run<?, ?> run = getRun().getPreviousBuild(); run != null; run = run.getPreviousBuild()) {
            last = (List<ScanResultAction>) run.getActions(this.getClass());
            if (last.size() > 0) {
                ArrayList<ScanResultAction> filterActions = new ArrayList<>();
                for (ScanResultAction action : last) {
                    if (action.getScanCorrelationId().equals(this.getScanCorrelationId())) {
                        filterActions.add(action);
                    }
                }
                last = filterActions;
                return last;
            }
        }

        return last;
    }


    /**
     * Returns all fixed vulnerabilities compared to the last run
     */
    public List<PublishedVulnerability> getFixedVulnerabilities() {
        List<PublishedVulnerability> fixed = new ArrayList<>();
        // Without earlier results nothing counts as fixed.
        if (this.getLastActions().size() == 0) {
            return fixed;
        }

        // A finding is fixed when a matched previous action had it and this one does not, judged
        // by PublishedVulnerability's equals and hashCode. For example, previous {X, Y} and
        // current {Y, Z} give fixed [X].
        Set<PublishedVulnerability> vulns = new HashSet<>(this.getAll());
        for (ScanResultAction action : this.getLastActions()) {
            for (PublishedVulnerability last : action.getAll()) {
                if (!vulns.contains(last)) {
                    fixed.add(last);
                }
            }
        }

        return fixed;
    }

    /**
     * Returns all new vulnerabilities compared to the last run
     */
    public List<PublishedVulnerability> getNewVulnerabilities() {
        List<ScanResultAction> actions = this.getLastActions();
        // With no earlier build to compare to, every current finding counts as new.
        if (actions.size() == 0) {
            return this.getAll();
        }

        // Findings from all matched previous actions are pooled first. For example, previous {X,
        // Y} and current {Y, Z} give new [Z].
        Set<PublishedVulnerability> pre = new HashSet<>();
        for (ScanResultAction last : actions) {
            pre.addAll(last.getAll());
        }

        List<PublishedVulnerability> newVulns = new ArrayList<>();

        for (PublishedVulnerability vuln : this.getAll()) {
            if (!pre.contains(vuln)) {
                newVulns.add(vuln);
            }
        }

        return newVulns;
    }

    public PublishedVulnerability.Distribution getVulnerabilityDistribution() {
        PublishedVulnerability.Distribution dist = new PublishedVulnerability.Distribution();

        for (PublishedVulnerability vuln : this.getAll()) {
            // Severity strings match exactly and case-sensitively, with "moderate" counted as
            // medium and "important" as high. Severities low, moderate, important and critical
            // therefore give one in each bucket.
            switch (vuln.getSeverity()) {
                case "low":
                    dist.setLow(dist.getLow() + 1);
                    break;
                case "moderate":
                case "medium":
                    dist.setMedium(dist.getMedium() + 1);
                    break;

                case "high":
                case "important":
                    dist.setHigh(dist.getHigh() + 1);
                    break;

                case "critical":
                    dist.setCritical(dist.getCritical() + 1);
                    break;

                // Other severity strings are left out, so the bucket totals can be smaller than
                // getAll().size().
                default:
                    break;
            }
        }

        return dist;
    }

    /**
     * Returns true if any grace period is available.
     */
    public boolean getShowGracePeriod() {
        // Only vulnerabilities are checked, not compliance issues. An entry without grace period
        // days never counts, and 0 days counts only when getBlock is true.
        for (PublishedVulnerability vuln : this.getVulnerabilities()) {
            if (vuln.getGracePeriodDays() != null && (vuln.getGracePeriodDays() > 0 || vuln.getBlock())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The lists are stored as given, without copying; null is allowed and the getters read it as
     * empty.
     */
    public ScanResultAction(List<PublishedVulnerability> vulnerabilities, List<PublishedVulnerability> compliance) {
        vulns = vulnerabilities;
        this.compliance = compliance;
    }

    public String getIconFileName() {
        return Messages.ScanResultAction_IconFileName();
    }

    public String getUrlName() {
        // Example: base "serverlessVulnerabilities" with id "abc" gives
        // "serverlessVulnerabilities_abc"; with no id, the base name is used alone.
        String urlName = getUrlBaseName();
        if (!getScanCorrelationId().isEmpty()) {
            urlName = String.format("%s_%s", urlName, scanCorrelationId);
        }
        return urlName;
    }

    protected abstract String getUrlBaseName();

    public abstract String getDisplayName();

    public Collection<? extends Action> getProjectActions() {
        // Uses the attached run's number, so onAttached or onLoad must have run first.
        return Collections.singleton(new ProjectAction(this, getRun().getNumber()));
    }

    public String getConsoleLink() {
        return consoleLink;
    }

    public void setConsoleLink(String link) {
        consoleLink = link;
    }

    protected void setScanCorrelationId(String scanCorrelationId) {
        this.scanCorrelationId = scanCorrelationId;
    }

    /**
     * Null safe getter for scanCorrelationId
     */
    private String getScanCorrelationId() {
        // Maps null to an empty string so the equals check in getLastActions and compareTo work
        // when no id was set.
        return Util.fixNull(this.scanCorrelationId);
    }

    public String getSummary() {
        StringBuilder summary = new StringBuilder(512);

        summary.append(Messages.ResultAction_Summary());
        summary.append(' ');

        // The count covers vulnerabilities and compliance issues together.
        int numberOfVulnerabilities = getAll().size();

        // Only a non-zero count is linked, using this action's URL name as a relative href.
        if (numberOfVulnerabilities > 0) {
            // summary with link to vulnerabilities
            summary.append(String.format("<a href=\"%s\">", getUrlName()));
        }

        // Exactly one finding uses the singular message; zero and larger counts use the plural
        // message with the number.
        if (numberOfVulnerabilities == 1) {
            // text for 1 warning
            summary.append(Messages._ResultAction_OneWarning());
        } else {
            // text for n warnings
            summary.append(Messages._ResultAction_MultipleWarnings(numberOfVulnerabilities));
        }

        if (numberOfVulnerabilities > 0) {
            summary.append("</a>");
        }

        summary.append(' ');

        // example: in 1 container image
        int numberOfItems = getNumberOfItems();
        // Zero or one entity both give the single-image message, while two entities give the
        // multiple-images message with 2.
        if (numberOfItems > 1) {
            summary.append(Messages._ResultAction_MultipleImages(numberOfItems));
        } else {
            summary.append(Messages.ResultAction_OneImage());
        }

        summary.append(". <a target=\"_blank\" href=\"").append(getConsoleLink()).append("\">View these results in the Prisma Cloud Console</a>");

        return summary.toString();
    }

    /**
     * Remembers the run this action is attached to.
     *
     * @param run
     *         the adorned run
     */
    public void onAttached(final Run<?, ?> run) {
        // Called when the action is added to a run; getLastActions and getProjectActions read this
        // field.
        this.run = run;
    }

    /**
     * Remembers the run this action was loaded with.
     *
     * @param r
     *         the run the action belongs to
     */
    public void onLoad(final Run<?, ?> r) {
        // The run field is transient, so after a build is loaded from disk this call restores it.
        this.run = r;
    }

    public Run getRun() {
        return run;
    }

    public int compareTo(ScanResultAction that) {
        // When either scan type is null, the two actions compare as equal.
        if (this.getScanType() == null || that.getScanType() == null) {
            return 0;
        }
        // Sorts by the scan type's display name, then by correlation id, so ids "a" and "b" of one
        // type sort a first.
        int scanTypeCompare = this.getScanType().Display().compareTo(that.getScanType().Display());
        if (scanTypeCompare != 0) {
            return scanTypeCompare;
        }
        return this.getScanCorrelationId().compareTo(that.getScanCorrelationId());
    }
}
