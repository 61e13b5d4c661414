/*
 * Process-wide singleton that OpenProjectHelper uses to record the step a project-open run
 * reached, and whether that run stopped while closing the previous project. A resumed run reads
 * the step to continue after it, and the error dialog reads the flag to choose its wording.
 */
package cn.dradavo.mapzone.util;

public class OpenProjectExecuteStep {
    private static OpenProjectExecuteStep instance = null;

    private OpenProjectExecuteStep() {
    }

    public static OpenProjectExecuteStep getInstance() {
        if (instance == null) {
            instance = new OpenProjectExecuteStep();
        }
        return instance;
    }

    private int executeStep = 0;

    public int getExecuteStep() {
        return executeStep;
    }

    public void setExecuteStep(int executeStep) {
        this.executeStep = executeStep;
    }

    boolean isCloseProject = false;

    public boolean isCloseProject() {
        return isCloseProject;
    }

    public void setCloseProject(boolean closeProject) {
        isCloseProject = closeProject;
    }
}
