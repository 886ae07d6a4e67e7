/*
 * Adds nothing to the Matrix helper, so its static loader is inherited unchanged.
 */
package evtevex.laboratorio.util.parsers.matrix;

public class CamposRelacionamentoCriespUtil extends CamposRelacionamentoMatrixUtil {
}
