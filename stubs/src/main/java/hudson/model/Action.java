// Stand-in for Jenkins core's hudson.model.Action: something shown on a build or project page.
package hudson.model;

public interface Action {
    String getIconFileName();

    String getDisplayName();

    String getUrlName();
}
