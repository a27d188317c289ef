package support;

/**
 * Marks a class as one of the app's merged components; it declares nothing.
 */
public interface Component {
}
