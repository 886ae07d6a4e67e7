/*
 * Declares an empty abstract class with no members, so it cannot be instantiated directly.
 */
package evtevex.laboratorio.util.faturamento.eletronico;

public abstract class Campo {}
