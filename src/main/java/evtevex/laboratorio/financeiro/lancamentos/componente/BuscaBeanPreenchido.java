/*
 * Declares one callback that takes the panel and returns an AbstractThreadBean built from it.
 */
package evtevex.laboratorio.financeiro.lancamentos.componente;

import evtevex.model.AbstractThreadBean;

public interface BuscaBeanPreenchido {

	AbstractThreadBean buscaBeanPreenchido(PanelPlanoContaCentroCusto panelPlanoContaCentro);
	
}
