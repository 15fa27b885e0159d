package eventbus;

import java.util.Objects;

/** Simple static methods to be called at the start of methods to verify correct arguments. */
public final class Preconditions {

  /**
   * Ensures the truth of an expression involving one or more parameters to the calling method.
   *
   * @param expression a boolean expression
   * @param errorMessage the exception message to use if the check fails
   * @throws IllegalArgumentException if {@code expression} is false
   */
  public static void checkArgument(boolean expression, String errorMessage) {
    // The message string is built by the caller before the call, even when the check passes.
    if (!expression) {
      throw new IllegalArgumentException(errorMessage);
    }
  }

  /**
   * Ensures that an object reference passed as a parameter to the calling method is not null.
   *
   * @param reference an object reference
   * @return the non-null reference that was validated
   * @throws NullPointerException if {@code reference} is null
   */
  public static <T> T requireNonNull(T reference) {
    // Objects.requireNonNull throws NullPointerException without a message; use checkNotNull for
    // one.
    return Objects.requireNonNull(reference);
  }

  /**
   * Ensures that an object reference returned from a method is not null.
   *
   * @param reference an object reference
   * @param errorMessage the exception message to use if the check fails
   * @return the non-null reference that was checked
   * @throws NullPointerException if {@code reference} is null
   */
  public static <T> T checkNotNull(T reference, String errorMessage) {
    // Unlike requireNonNull, this throws with the caller's message.
    if (reference == null) {
      throw new NullPointerException(errorMessage);
    }

    return reference;
  }

  /**
   * Ensures the truth of an expression involving the state of the calling instance, but not
   * involving any parameters to the calling method.
   *
   * @param expression a boolean expression
   * @param errorMessage the exception message to use if the check fails
   * @throws IllegalStateException if {@code expression} is false
   */
  public static void checkState(boolean expression, String errorMessage) {
    // Same shape as checkArgument, but it throws IllegalStateException, so callers can tell bad
    // state from bad arguments.
    if (!expression) {
      throw new IllegalStateException(errorMessage);
    }
  }
}
