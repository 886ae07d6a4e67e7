/*
 * Abstract ASTM socket listener that declares no members of its own.
 */
package evtevex.laboratorio.interfaceamento.padroes.astm;

public abstract class InterfaceASTMSocketListener extends InterfaceASTMListener
{
    public InterfaceASTMSocketListener()
    {
    }

}
