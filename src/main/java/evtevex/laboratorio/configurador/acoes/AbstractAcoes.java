package evtevex.laboratorio.configurador.acoes;

import java.awt.Window;
import java.util.HashMap;

/**
 * Esta classe é a base para as ações que podem ser adotadas para um exame.   
 */
public abstract class AbstractAcoes {

	/**
	 * Esta constante define o identificador do grupo de ações de um exame.
	 */
	public static final String TAG_ACOES_EXAME = "acoesexame";

	/**
	 * Esta constante define o identificador de uma ação.
	 */
	public static final String TAG_ACAO = "acao";

	/**
	 * Esta constante define o identificador do nome de uma ação.
	 */
	public static final String TAG_NOME_INTERNO = "tipo";

	/**
	 * Esta classe enumera os tipos de eventos que uma ação pode estar 
	 * associada. 
	 */
	public static enum TiposEventosAcoes {

		/*
		 * Constante para a conferência do resultado de um exame. 
		 */
		CONFERENCIA_RESULTADO("C");

		/* 
		 * String que representa a constante em banco de dados.
		 */
		String tipo = null;

		/**
		 * Construtor que recebe o código correspondente a constante.
		 * 
		 * @param t - Código da constante
		 */
		TiposEventosAcoes(String t) {
			// The code stored in the database for this event is "C", not the constant name.
			tipo = t;
		}

		/**
		 * Returns the database code, so anything that persists the event through toString() writes
		 * "C".
		 */
		public String toString() {
			return tipo;
		}

	}

	/**
	 * Este método faz o equals() funcionar também caso o objeto passado seja uma String.
	 */
	public boolean equals(Object outraAcao) {
		// Matches by internal name, ignoring case, against another action or a plain String. For
		// example, an action named "acaoGrupoSanguineo" equals the String "ACAOGRUPOSANGUINEO".
		// Null and any other type give false. The reverse call, String.equals(action), is still
		// false.
		if ((!(outraAcao instanceof AbstractAcoes)) && (!(outraAcao instanceof String))) {
			return false;
		}
		if (outraAcao instanceof AbstractAcoes) {
			return getNomeInternoAcao().equalsIgnoreCase(((AbstractAcoes)outraAcao).getNomeInternoAcao());
		} else if (outraAcao instanceof String) {
			return getNomeInternoAcao().equalsIgnoreCase(outraAcao.toString());
		}
		return false;
	}

	/**
	 * Este método retorna os campos e seus respectivos valores da tabela na qual o campo 
	 * constante no layout do exame está associado. 
	 */
	public abstract HashMap<String, Object> getCamposValoresLayout();

	/**
	 * Este método retorna o nome amigável desta ação.
	 */
	public abstract String getNomeAmigavelAcao();

	/**
	 * Este método retorna o nome interno desta ação.
	 */
	protected abstract String getNomeInternoAcao(); 

	/**
	 * Este é o método que executa esta ação. 
	 */
	public abstract boolean executarAcao(HashMap<String,Object> parametros); 

	/**
	 * Retorna a exceção ocorrida no caso de erro na execução desta ação.
	 */
	public abstract Exception getExcecaoAcao();

	/**
	 * Este método executa o configurador da ação. Esse método recebe 
	 * a janela atual (contexto), bem como os campos que serão utilizados 
	 * pelo configurador.
	 */
	public abstract boolean executarConfigurador(Window self, String campos[]);

	/**
	 * Este método retorna a configuração desta ação no formato XML.
	 */
	public abstract String getXML();

	/**
	 * Este método configura esta ação através do XML informado.
	 * 
	 * @param xml - XML de configuração desta ação
	 */
	public abstract void setXML(String xml);

	/**
	 * Este método retorna a String representativa para este objeto.
	 */
	public String toString() {
		// Returns the friendly name, so the action appears to the user under that name instead of
		// the internal one.
		return getNomeAmigavelAcao();
	}

	/**
	 * Este método retorna o tipo de evento que esta ação está associada.
	 */
	public abstract TiposEventosAcoes getTipoEvento();

}
