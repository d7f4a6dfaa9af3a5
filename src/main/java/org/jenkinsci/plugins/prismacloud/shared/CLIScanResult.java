/*
 * Mirrors the scanner's results JSON so that Gson can fill it by reflection. Field names must
 * match the JSON keys, for example "entityInfo" and "complianceIssues". Keys absent from the JSON
 * leave their fields null. Each result holds two thresholds and one entity with its findings.
 */
package org.jenkinsci.plugins.prismacloud.shared;

import java.util.List;

/**
 * The results JSON that twistcli prints after its data line and writes to its results file.
 */
public class CLIScanResult {
    private Result[] results;

    public Result[] getResults() {
        return results;
    }

    public static class Result {
        private EntityInfo entityInfo;
        /**
         * Threshold severities as strings, such as "high" in the tests.
         */
        private String vulnerabilityThreshold;
        private String complianceThreshold;

        public EntityInfo getEntityInfo() {
            return entityInfo;
        }

        public String getVulnerabilityThreshold() {
            return vulnerabilityThreshold;
        }

        public String getComplianceThreshold() {
            return complianceThreshold;
        }

        /**
         * The scanned image or function and its findings.
         */
        public static class EntityInfo {
            private String id;
            private String name;
            /**
             * Gson maps the JSON strings "ciImage" and "ciServerless" to these constants by name;
             * any other value becomes null.
             */
            private ScanType scanType;
            private List<Vulnerability> vulnerabilities;
            private List<Vulnerability> complianceIssues;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public ScanType getScanType() {
                return scanType;
            }

            public List<Vulnerability> getVulnerabilities() {
                return vulnerabilities;
            }

            public List<Vulnerability> getComplianceIssues() {
                return complianceIssues;
            }

            public enum ScanType {
                ciImage("Image"),
                ciServerless("Serverless");

                private final String display;

                ScanType(String display) {
                    this.display = display;
                }

                public String Display() {
                    return display;
                }
            }
        }
    }
}
