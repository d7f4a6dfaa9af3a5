// Stand-in for Jenkins core's jenkins.model.GlobalConfiguration: a section of the global settings page.
package jenkins.model;

import hudson.model.Descriptor;

public abstract class GlobalConfiguration extends Descriptor<GlobalConfiguration> {
}
