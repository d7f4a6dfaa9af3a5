/*
 * Labels the publisher's image findings: it supplies the scan type, the URL base name and the
 * display name. Storing the vulnerability and compliance lists is left to ScanResultAction.
 */
package org.jenkinsci.plugins.prismacloud.publisher;

import java.util.List;

import org.jenkinsci.plugins.prismacloud.Messages;
import org.jenkinsci.plugins.prismacloud.shared.CLIScanResult;

public class ImageScanResult extends ScanResultAction {
    public ImageScanResult(List<PublishedVulnerability> vulnerabilities, List<PublishedVulnerability> compliance) {
        super(vulnerabilities, compliance);
    }

    @Override
    public CLIScanResult.Result.EntityInfo.ScanType getScanType() {
        // This must match the scanType that image results carry in their JSON, which the tests
        // read as "ciImage".
        return CLIScanResult.Result.EntityInfo.ScanType.ciImage;
    }

    @Override
    protected String getUrlBaseName() {
        return "imageVulnerabilities";
    }

    @Override
    public String getDisplayName() {
        return Messages.ImageScanResultAction_Name();
    }
}
