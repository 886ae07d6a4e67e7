package evtevex.laboratorio.configurador.componente;

/**
 * Same interfacing pair as in Componente, for types that need only this part.
 */
public interface ComponenteInterfaceamento {

	/** Coloca o campo para interfaceamento (pega o codigo e atualiza a resposta) */
	void setCampoInterfaceamento(String campo);

	/** Recupera o nome do campo */
	String getCampoInterfaceamento();

}
