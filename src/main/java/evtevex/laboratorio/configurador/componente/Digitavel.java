/*
 * Interface with no members; Dados implements it.
 */
package evtevex.laboratorio.configurador.componente;

public interface Digitavel {
}
