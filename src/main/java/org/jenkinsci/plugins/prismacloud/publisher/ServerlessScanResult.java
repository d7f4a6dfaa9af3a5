/*
 * Result action for serverless scans that fixes the scan type, URL base name and display name,
 * leaving storage and comparison to ScanResultAction.
 */
package org.jenkinsci.plugins.prismacloud.publisher;

import java.util.List;

import org.jenkinsci.plugins.prismacloud.Messages;
import org.jenkinsci.plugins.prismacloud.shared.CLIScanResult;

public class ServerlessScanResult extends ScanResultAction {
    public ServerlessScanResult(List<PublishedVulnerability> vulnerabilities, List<PublishedVulnerability> compliance) {
        super(vulnerabilities, compliance);
    }

    @Override
    public CLIScanResult.Result.EntityInfo.ScanType getScanType() {
        // The matrix aggregator merges serverless results under this type.
        return CLIScanResult.Result.EntityInfo.ScanType.ciServerless;
    }

    @Override
    protected String getUrlBaseName() {
        return "serverlessVulnerabilities";
    }

    @Override
    public String getDisplayName() {
        return Messages.ServerlessScanResultAction_Name();
    }
}
