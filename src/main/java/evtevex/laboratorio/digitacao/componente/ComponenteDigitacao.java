/*
 * Contract for components placed on a data-entry form: sizing through Dimensionavel, owner, text
 * value, print and emptiness rules, partial saving, linked names and horizontal alignment.
 */
package evtevex.laboratorio.digitacao.componente;

import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.laboratorio.configurador.componente.Dimensionavel;

import java.util.List;

public interface ComponenteDigitacao extends Dimensionavel {

	public void setDono (Componente dono);
	public String getStringValor ();
	public boolean imprimir ();
	public boolean vazio ();
	public boolean removerVazio ();
	public void setRemoverVazio (boolean valor);
	public boolean salvarParcialmente();
	public List<String> getLigacoes();
	public int getAlinhamentoHorizontal();
	public void setAlinhamentoHorizontal(int alinhamento);
}
