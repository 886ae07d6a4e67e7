/*
 * Package-visible labels for the not-sent, sent and all export filter choices.
 */
package evtevex.laboratorio.exportacao.consultaIntegracaoHospital;

public class Filtro {

	protected static final String FILTRO_NAO_ENVIADO 	= "Não Enviados";
	protected static final String FILTRO_ENVIADOS		= "Enviados";
	protected static final String FILTRO_TODOS 			= "Todos";
}
