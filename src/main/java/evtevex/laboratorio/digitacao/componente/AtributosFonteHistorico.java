/*
 * Holds a start and end position and a style; both positions begin at -1.
 */
package evtevex.laboratorio.digitacao.componente;

class AtributosFonteHistorico{
	int posicaoInicial;
	int posicaoFinal;
	Object estilo;
	
	public AtributosFonteHistorico(){
		posicaoInicial = -1;
		posicaoFinal = -1;
	}
}
