/*
 * Fetches a one-line response from a URL and turns it into RetornoCodigoSolicitacao records, one
 * per '}'-delimited fragment, filling each record's fields by finding key names inside
 * comma-separated pieces. solicitacaoCodigoSolicitacao does the fetch and the parse and stores the
 * records in listaRetorno, which getListaRetorno then exposes. Each call replaces the previous
 * results in that same list. The parse is plain string splitting on '}', ',' and ':', so key names
 * are matched as substrings and double quotes are stripped from values.
 */
package evtevex.laboratorio.util.faturamento.eletronico;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class ConsultarCodigoSolicitacaoAPI {
	/**
	 * Key names searched for by substring in each comma-separated piece; a piece matches if the
	 * key text appears anywhere in it, value included.
	 */
	public static final String CONFIRMA_OPERACAO = "confirma_operacao";
	public static final String CODIGO_SOLICITACAO = "codigo_solicitacao";
	public static final String BNFRIO_UNIMED = "bnfrio_unimed";
	public static final String BNFRIO_CONTRATO = "bnfrio_contrato";
	public static final String BNFRIO_CODIGO = "bnfrio_codigo";
	public static final String BNFRIO_DEPENDENTE = "bnfrio_dependente";
	public static final String NUMERO_GUIA = "numero_guia";
	public static final String TIPO_SOLICITACAO = "tipo_solicitacao";
	public static final String DATA_SOLICITACAO = "data_solicitacao";
	public static final String CODIGO_SITUACAO = "codigo_situacao";
	public static final String SITUACAO = "situacao";
	public static final String SENHA = "senha";
	public static final String VALIDADE_SENHA = "validade_senha";
	public static final String QUANTIDADE_ITENS = "quantidade_itens";
	public static final String MENSAGEM_ERRO = "mensagem_erro";
	
	/**
	 * Holds the records from the latest call; the same list object is cleared and refilled on each
	 * call unless setListaRetorno swaps it.
	 */
	private List<RetornoCodigoSolicitacao> listaRetorno = new ArrayList<RetornoCodigoSolicitacao>();
	
	public void solicitacaoCodigoSolicitacao(String endereco) throws IOException{
		// Clearing before any I/O means a call that throws IOException leaves listaRetorno empty,
		// and any list obtained earlier from getListaRetorno is emptied too, being the same
		// object.
		this.listaRetorno.clear();
		URL url = new URL(endereco);
		URLConnection conn = url.openConnection();
		
		// InputStreamReader without a charset decodes with the platform default.
		BufferedReader buffer = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		
		String retorno;
		try {
			// Only the first line is read; anything after the first line break is ignored. The
			// finally closes the reader even when readLine throws.
			retorno = buffer.readLine();
		} finally {
			buffer.close();
		}
		
		// An empty body gives a null line, so no records are added.
		if(retorno !=null ){
			// Each '}' ends one record. Every fragment adds a record, even one where no key
			// matches, such as a trailing ']', and that record's fields stay null.
			String itens[] = retorno.split("}");
			
			if(itens != null){
				for(String item:itens){
					RetornoCodigoSolicitacao retornoSolicitacao = new RetornoCodigoSolicitacao();
					
					// Each comma-separated piece is tested against every key below.
					String novoItem[] = item.split(","); 
					for(int i=0;i<novoItem.length;i++){
						String valor = novoItem[i];
						// The checks are independent ifs, so one fragment can set several fields.
						// A fragment with codigo_situacao does not set situacao, and one with
						// validade_senha does not set senha. When several fragments match a field,
						// the last one wins.
						if(valor.contains(ConsultarCodigoSolicitacaoAPI.CONFIRMA_OPERACAO)){
							// The value is everything after the first ':' with double quotes
							// removed, so "confirma_operacao":"abc" yields abc; with no ':'
							// indexOf gives -1 and the whole piece is kept.
							retornoSolicitacao.setConfirma_operacao(valor.substring(valor.indexOf(":")+1, valor.length()).replace("\"", ""));
						}
						if(valor.contains(ConsultarCodigoSolicitacaoAPI.CODIGO_SOLICITACAO)){
							// valor is reassigned here, so the checks after this one see the
							// stripped text, not the raw piece. Cutting at ':' twice handles a key
							// preceded by a wrapping key: {"lista":[{"codigo_solicitacao":"123"
							// becomes [{"codigo_solicitacao":"123" after the first cut,
							// codigo_solicitacao:123 after stripping, and 123 after the second
							// cut. A plain "codigo_solicitacao":"123" gives 123 after one cut, and
							// the second cut, finding no ':', keeps it.
							valor = valor.substring(valor.indexOf(":")+1).replaceAll("\\[","").replaceAll("\\{","").replaceAll("\"","");
							retornoSolicitacao.setCodigo_solicitacao(valor.substring(valor.indexOf(":")+1, valor.length()));
						}
						if(valor.contains(ConsultarCodigoSolicitacaoAPI.BNFRIO_UNIMED)){
							retornoSolicitacao.setBnfrio_unimed(valor.substring(valor.indexOf(":")+1, valor.length()).replace("\"", ""));
						}
						if(valor.contains(ConsultarCodigoSolicitacaoAPI.BNFRIO_CONTRATO)){
							retornoSolicitacao.setBnfrio_contrato(valor.substring(valor.indexOf(":")+1, valor.length()).replace("\"", ""));
						}
						if(valor.contains(ConsultarCodigoSolicitacaoAPI.BNFRIO_CODIGO)){
							retornoSolicitacao.setBnfrio_codigo(valor.substring(valor.indexOf(":")+1, valor.length()).replace("\"", ""));
						}
						if(valor.contains(ConsultarCodigoSolicitacaoAPI.BNFRIO_DEPENDENTE)){
							retornoSolicitacao.setBnfrio_dependente(valor.substring(valor.indexOf(":")+1, valor.length()).replace("\"", ""));
						}
						if(valor.contains(ConsultarCodigoSolicitacaoAPI.NUMERO_GUIA)){
							retornoSolicitacao.setNumero_guia(valor.substring(valor.indexOf(":")+1, valor.length()).replace("\"", ""));
						}
						if(valor.contains(ConsultarCodigoSolicitacaoAPI.TIPO_SOLICITACAO)){
							retornoSolicitacao.setTipo_solicitacao(valor.substring(valor.indexOf(":")+1, valor.length()).replace("\"", ""));
						}
						if(valor.contains(ConsultarCodigoSolicitacaoAPI.DATA_SOLICITACAO)){
							retornoSolicitacao.setData_solicitacao(valor.substring(valor.indexOf(":")+1, valor.length()).replace("\"", ""));
						}
						if(valor.contains(ConsultarCodigoSolicitacaoAPI.CODIGO_SITUACAO)){
							retornoSolicitacao.setCodigo_situacao(valor.substring(valor.indexOf(":")+1, valor.length()).replaceAll("\"", ""));
						}
						if(valor.contains(ConsultarCodigoSolicitacaoAPI.SITUACAO) && !valor.contains(ConsultarCodigoSolicitacaoAPI.CODIGO_SITUACAO)){
							retornoSolicitacao.setSituacao(valor.substring(valor.indexOf(":")+1, valor.length()).replaceAll("\"", ""));
						}
						if(valor.contains(ConsultarCodigoSolicitacaoAPI.SENHA) && !valor.contains(ConsultarCodigoSolicitacaoAPI.VALIDADE_SENHA)){
							retornoSolicitacao.setSenha(valor.substring(valor.indexOf(":")+1, valor.length()).replace("\"", ""));
						}
						if(valor.contains(ConsultarCodigoSolicitacaoAPI.VALIDADE_SENHA)){
							retornoSolicitacao.setValidade_senha(valor.substring(valor.indexOf(":")+1, valor.length()).replace("\"", ""));
						}
						if(valor.contains(ConsultarCodigoSolicitacaoAPI.QUANTIDADE_ITENS)){
							retornoSolicitacao.setQuantidade_itens(valor.substring(valor.indexOf(":")+1, valor.length()).replace("\"", ""));
						}
						if(valor.contains(ConsultarCodigoSolicitacaoAPI.MENSAGEM_ERRO)){
							retornoSolicitacao.setMensagem_erro(valor.substring(valor.indexOf(":")+1, valor.length()).replace("\"", ""));
						}
					}
					
					// Records are appended in the order of their fragments.
					this.listaRetorno.add(retornoSolicitacao);
				}
			}
		}
	}

	/**
	 * Returns the live list, not a copy, so callers see, and can change, what the next call
	 * clears.
	 */
	public List<RetornoCodigoSolicitacao> getListaRetorno() {
		return listaRetorno;
	}

	/**
	 * After a replacement, later calls clear and fill the supplied list instead.
	 */
	public void setListaRetorno(List<RetornoCodigoSolicitacao> listaRetorno) {
		this.listaRetorno = listaRetorno;
	}
	
	/**
	 * Non-static inner class, so each record belongs to an enclosing ConsultarCodigoSolicitacaoAPI
	 * instance; all fields are strings left null until a matching piece sets them.
	 */
	public class RetornoCodigoSolicitacao{
		private String confirma_operacao;
		private String codigo_solicitacao;
		private String bnfrio_unimed;
		private String bnfrio_contrato;
		private String bnfrio_codigo;
		private String bnfrio_dependente;
		private String numero_guia;
		private String tipo_solicitacao;
		private String data_solicitacao;
		private String codigo_situacao;
		private String situacao;
		private String senha;
		private String validade_senha;
		private String quantidade_itens;
		private String mensagem_erro;
		
		public String getConfirma_operacao() {
			return confirma_operacao;
		}
		public void setConfirma_operacao(String confirma_operacao) {
			this.confirma_operacao = confirma_operacao;
		}
		public String getCodigo_solicitacao() {
			return codigo_solicitacao;
		}
		public void setCodigo_solicitacao(String codigo_solicitacao) {
			this.codigo_solicitacao = codigo_solicitacao;
		}
		public String getBnfrio_unimed() {
			return bnfrio_unimed;
		}
		public void setBnfrio_unimed(String bnfrio_unimed) {
			this.bnfrio_unimed = bnfrio_unimed;
		}
		public String getBnfrio_contrato() {
			return bnfrio_contrato;
		}
		public void setBnfrio_contrato(String bnfrio_contrato) {
			this.bnfrio_contrato = bnfrio_contrato;
		}
		public String getBnfrio_codigo() {
			return bnfrio_codigo;
		}
		public void setBnfrio_codigo(String bnfrio_codigo) {
			this.bnfrio_codigo = bnfrio_codigo;
		}
		public String getBnfrio_dependente() {
			return bnfrio_dependente;
		}
		public void setBnfrio_dependente(String bnfrio_dependente) {
			this.bnfrio_dependente = bnfrio_dependente;
		}
		public String getNumero_guia() {
			return numero_guia;
		}
		public void setNumero_guia(String numero_guia) {
			this.numero_guia = numero_guia;
		}
		public String getTipo_solicitacao() {
			return tipo_solicitacao;
		}
		public void setTipo_solicitacao(String tipo_solicitacao) {
			this.tipo_solicitacao = tipo_solicitacao;
		}
		public String getData_solicitacao() {
			return data_solicitacao;
		}
		public void setData_solicitacao(String data_solicitacao) {
			this.data_solicitacao = data_solicitacao;
		}
		public String getCodigo_situacao() {
			return codigo_situacao;
		}
		public void setCodigo_situacao(String codigo_situacao) {
			this.codigo_situacao = codigo_situacao;
		}
		public String getSituacao() {
			return situacao;
		}
		public void setSituacao(String situacao) {
			this.situacao = situacao;
		}
		public String getSenha() {
			return senha;
		}
		public void setSenha(String senha) {
			this.senha = senha;
		}
		public String getValidade_senha() {
			return validade_senha;
		}
		public void setValidade_senha(String validade_senha) {
			this.validade_senha = validade_senha;
		}
		public String getQuantidade_itens() {
			return quantidade_itens;
		}
		public void setQuantidade_itens(String quantidade_itens) {
			this.quantidade_itens = quantidade_itens;
		}
		public String getMensagem_erro() {
			return mensagem_erro;
		}
		public void setMensagem_erro(String mensagem_erro) {
			this.mensagem_erro = mensagem_erro;
		}
	}
	
}
