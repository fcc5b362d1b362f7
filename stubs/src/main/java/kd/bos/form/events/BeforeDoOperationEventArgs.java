// Stand-in for the host platform: an operation of the form is about to run.
package kd.bos.form.events;

public class BeforeDoOperationEventArgs {
}
