package xkt.lyq.iol.sink;

/**
 * Consumer method that accepts any input value and ignores it.
 */
public class NoOpSink {

  /**
   * Consumes any input value.
   */
  public static void consume(Object value) {
  }
}
