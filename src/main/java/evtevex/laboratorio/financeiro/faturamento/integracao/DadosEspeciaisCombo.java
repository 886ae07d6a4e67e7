/*
 * Contract for combo entries that expose an identifying code object.
 */
package evtevex.laboratorio.financeiro.faturamento.integracao;

public interface DadosEspeciaisCombo
{
    public Object getCodigo();
}
