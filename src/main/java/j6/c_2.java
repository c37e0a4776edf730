package j6;

/**
 * Kotlin's Lambda under the shrinker's name: the base class of the app's compiled lambdas.
 */
public abstract class c_2 {
}
