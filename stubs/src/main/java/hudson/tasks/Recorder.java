// Stand-in for Jenkins core's hudson.tasks.Recorder: a publisher that records results.
package hudson.tasks;

public abstract class Recorder extends Publisher {
}
