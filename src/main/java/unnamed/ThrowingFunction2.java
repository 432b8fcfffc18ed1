/*
 * Single-method function from TInput to TResult. The TException type parameter is declared, but
 * apply has no throws clause.
 */
package unnamed;

public interface ThrowingFunction2<TInput, TResult, TException extends Throwable> {

    TResult apply(TInput input);
}
