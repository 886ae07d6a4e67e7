/*
 * Declares an empty class with no fields or methods.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexUwan;

public class AbaNaoEnviados
{
}
