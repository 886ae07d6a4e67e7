/*
 * Declares one no-argument callback, consultarGrafico, for implementors.
 */
package evtevex.comum.padroes;

public interface ConsultarGraficoListener
{
  public void consultarGrafico();
}
