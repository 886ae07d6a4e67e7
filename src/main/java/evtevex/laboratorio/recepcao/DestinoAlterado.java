/*
 * Callback that DestinosProibidos calls after the user confirms a changed list of destinations.
 */
package evtevex.laboratorio.recepcao;

interface DestinoAlterado
{
	void destinoAlterado();
}
