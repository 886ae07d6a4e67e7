/*
 * Package-visible indexes of the log table columns; the screen reads filial at 0 and log at 1.
 */
package evtevex.laboratorio.exportacao.consultaIntegracaoHospital;

public class Coluna {

	protected static final int COLUNA_FILIAL 		= 0;
	protected static final int COLUNA_LOG 			= 1;
	protected static final int COLUNA_REQUISICAO	= 2;
	protected static final int COLUNA_EXPORTADO		= 3;
	protected static final int COLUNA_LOG_OBJETO	= 4;
}
