package ipc;

/** The remote interface that ServiceProxy stands for; ServiceProxy calls nothing on it. */
public interface ServiceInterface {
}
