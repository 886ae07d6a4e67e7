/*
 * Unchecked error about an expression, carrying its source position in pos.
 */
package evtevex.util.expressao.parser;

public class ExpressaoException extends RuntimeException {

    public int pos;

    public ExpressaoException(String message, int pos) {
        super(message);

        this.pos = pos;
    }
}
