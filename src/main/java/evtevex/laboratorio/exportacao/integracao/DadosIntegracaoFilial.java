/*
 * Holds one branch's integration state: its code and description, whether it integrates data, the
 * last generated and received integration identifiers, the last received log identifier, the XML
 * of each, and a count of logs waiting to be sent. The constructor sets everything but the count,
 * which setters then update. toString joins the code and description with a colon, so code 3 with
 * description Centro gives "3:Centro".
 */
package evtevex.laboratorio.exportacao.integracao;

public class DadosIntegracaoFilial {
	/**
	 * Marks that no logs are pending; logsParaEnviar starts at this value, so a new instance
	 * reports nothing to send until setLogsParaEnviar is called.
	 */
	public static final int SEM_LOGS_PARA_ENVIAR = 0;
	
	private int codigo;
	private String descricao;
	
	/**
	 * The single constructor overwrites these initial values, so callers never see them, and the
	 * XML fields hold null if null is passed in.
	 */
	private boolean integraDados = false;
	private long ultimaIntegracaoGerada = 0;
	private long ultimaIntegracaoRecebida = 0;
	
	private long ultimoLogIntegracaoRecebido = 0;
	
	private String xmlUltimaIntegracaoGerada = "";
	private String xmlUltimaIntegracaoRecebida = "";
	private String xmlUltimoLogIntegracaoRecebido = "";
	
	private int logsParaEnviar = SEM_LOGS_PARA_ENVIAR;
	
	/**
	 * The parameter ultimaIntegracao fills ultimaIntegracaoGerada.
	 */
	public DadosIntegracaoFilial(int codigo, String descricao, boolean integraDados, long ultimaIntegracao, long ultimaIntegracaoRecebida, long ultimoLogIntegracaoRecebido, String xmlUltimaIntegracaoGerada, String xmlUltimaIntegracaoRecebida, String xmlUltimoLogIntegracaoRecebido) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.integraDados = integraDados;
		this.ultimaIntegracaoGerada = ultimaIntegracao;
		this.ultimaIntegracaoRecebida = ultimaIntegracaoRecebida;
		this.ultimoLogIntegracaoRecebido = ultimoLogIntegracaoRecebido;
		
		this.xmlUltimaIntegracaoGerada = xmlUltimaIntegracaoGerada;
		this.xmlUltimaIntegracaoRecebida = xmlUltimaIntegracaoRecebida;
		this.xmlUltimoLogIntegracaoRecebido = xmlUltimoLogIntegracaoRecebido;
	}

	public int getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}
	
	@Override
	public String toString() {
		return String.valueOf(codigo) + ":" + descricao;
	}

	public int getLogsParaEnviar() {
		return logsParaEnviar;
	}

	public void setLogsParaEnviar(int logsParaEnviar) {
		this.logsParaEnviar = logsParaEnviar;
	}

	public boolean isIntegraDados() {
		return integraDados;
	}

	public long getUltimaIntegracaoGerada() {
		return ultimaIntegracaoGerada;
	}

	public long getUltimaIntegracaoRecebida() {
		return ultimaIntegracaoRecebida;
	}

	public long getUltimoLogIntegracaoRecebido() {
		return ultimoLogIntegracaoRecebido;
	}

	/**
	 * Despite the parameter name codigo, this replaces the last received integration identifier,
	 * not the branch code.
	 */
	public void setUtimaIntegracaoRecebida(long codigo) {
		this.ultimaIntegracaoRecebida = codigo;
	}
	
	public void setUtimaIntegracaoGerada(long codigo) {
		this.ultimaIntegracaoGerada = codigo;
	}

	public void setUltimoLogIntegracaoRecebido(long codigo) {
		this.ultimoLogIntegracaoRecebido = codigo;
	}

	public String getXmlUltimaIntegracaoGerada() {
		return xmlUltimaIntegracaoGerada;
	}

	public void setXmlUltimaIntegracaoGerada(String xmlUltimaIntegracaoGerada) {
		this.xmlUltimaIntegracaoGerada = xmlUltimaIntegracaoGerada;
	}

	public String getXmlUltimaIntegracaoRecebida() {
		return xmlUltimaIntegracaoRecebida;
	}

	public void setXmlUltimaIntegracaoRecebida(String xmlUltimaIntegracaoRecebida) {
		this.xmlUltimaIntegracaoRecebida = xmlUltimaIntegracaoRecebida;
	}

	public String getXmlUltimoLogIntegracaoRecebido() {
		return xmlUltimoLogIntegracaoRecebido;
	}

	public void setXmlUltimoLogIntegracaoRecebido(String xmlUltimoLogIntegracaoRecebido) {
		this.xmlUltimoLogIntegracaoRecebido = xmlUltimoLogIntegracaoRecebido;
	}
}
