/*
 * Implementers report whether their experiment is currently active.
 */
package in.mellavo.word_up;

public interface ExperimentActive {

    public boolean isExperimentActive();
}
