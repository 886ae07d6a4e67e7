/*
 * Empty class with no fields or methods, so it has no behaviour.
 */
package evtevex.model.dao.recepcao;

public class CaixaDao {
}
