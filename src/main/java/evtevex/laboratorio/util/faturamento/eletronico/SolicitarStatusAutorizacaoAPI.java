/*
 * Fetches an authorization status reply over a URL connection and splits its first line into
 * RetornoSolicitacao records by plain text matching on key names. Each comma-separated piece that
 * contains a known key has everything after its first colon stored in the matching field. A record
 * is closed and appended when its quantidade_autorizada piece is seen. Results build up in
 * listaRetorno, which later calls keep appending to.
 */
package evtevex.laboratorio.util.faturamento.eletronico;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class SolicitarStatusAutorizacaoAPI {

	/**
	 * These key names are matched with contains, so a piece matches wherever the name appears in
	 * it, quoted or not.
	 */
	private static final String CODIGOSOLICITACAO = "codigo_solicitacao";
	private static final String SEQUENCIAITEM = "sequencia_item";
	private static final String SITUACAO = "situacao";
	private static final String CODIGOSERVICO = "codigo_servico";
	private static final String DESCRICAOSERVICO="descricao_servico";
	private static final String QUANTIDADESOLICITADA="quantidade_solicitada";
	private static final String QUANTIDADEAUTORIZADA="quantidade_autorizada";

	/**
	 * Shared by all calls and never cleared here; each call appends, and setListaRetorno replaces
	 * the list.
	 */
	private List<RetornoSolicitacao> listaRetorno = new ArrayList<RetornoSolicitacao>();



	/**
	 * Solicita o status de autorização em uma conexão.
	 * @param endereco qualquer endereço com formatação JSON.
	 * @throws IOException lançada quando houver problemas de acesso na leitura.
	 */
	public void solicitarStatusAutorizacao(String endereco) throws IOException {
		URL url = new URL(endereco);
		// If the connection or getInputStream fails, the IOException propagates before the reader
		// exists, so there is nothing to close.
		URLConnection conn = url.openConnection();
		// Procura pela resposta na própria página.
		BufferedReader buffer = new BufferedReader(new InputStreamReader(
				conn.getInputStream()));

		// Lê e grava a resposta em uma String
		String retorno;
		try {
			// Only the first line is read, so the reply must put all items on one line. A reply
			// with no line leaves retorno null, and the list is unchanged.
			retorno = buffer.readLine();
		} finally {
			buffer.close();
		}

		if (retorno != null){
			String[] itens = retorno.split(",");

			RetornoSolicitacao retornoSolicitacao = new RetornoSolicitacao();

			for (int i = 0; i < itens.length; i++) {
				String valor = itens[i];

				if (valor.contains(CODIGOSOLICITACAO)) {
					// The value keeps its quotes and any braces. For example, the piece
					// {"codigo_solicitacao":"12" stores "12" with its quotes; the same rule
					// applies to every field below.
					retornoSolicitacao.setCodigo_solicitacao(
							valor.substring(valor.indexOf(":") + 1,
									valor.length())
					);
				}

				if (valor.contains(SEQUENCIAITEM)) {
                    retornoSolicitacao.setSequencia_item(
							valor.substring(valor.indexOf(":") + 1,
									valor.length())
					);
                }

				if (valor.contains(SITUACAO)) {
                    retornoSolicitacao.setSituacao(
							valor.substring(valor.indexOf(":") + 1,
									valor.length())
					);
                }

				if (valor.contains(CODIGOSERVICO)) {
                    retornoSolicitacao.setCodigo_servico(
							valor.substring(valor.indexOf(":") + 1,
									valor.length())
					);
                }

				if (valor.contains(DESCRICAOSERVICO)) {
                    retornoSolicitacao.setDescricao_servico(
							valor.substring(valor.indexOf(":") + 1,
									valor.length())
					);
                }

				if (valor.contains(QUANTIDADESOLICITADA)) {
                    retornoSolicitacao.setQuantidade_solicitada(
							valor.substring(valor.indexOf(":") + 1,
									valor.length())
					);
                }

				// quantidade_autorizada marks the end of an item. Setting this field adds the
				// record and starts a fresh one, so any pieces after the last such key are
				// dropped.
				if (valor.contains(QUANTIDADEAUTORIZADA)) {
					retornoSolicitacao.setQuantidade_autorizada(
							valor.substring(valor.indexOf(":") + 1,
									valor.length())
					);

					listaRetorno.add(retornoSolicitacao);
					retornoSolicitacao = new RetornoSolicitacao();
                }
			}


		}
	}

    public List<RetornoSolicitacao> getListaRetorno() {
        return listaRetorno;
    }

    public void setListaRetorno(List<RetornoSolicitacao> listaRetorno) {
        this.listaRetorno = listaRetorno;
    }

    /**
     * The class is non-static, so code outside the outer class must create instances through an
     * outer instance.
     */
    public class RetornoSolicitacao{
		private String codigo_solicitacao;
		private String sequencia_item;
		private String situacao;
		private String codigo_servico;
		private String descricao_servico;
		private String quantidade_solicitada;
		private String quantidade_autorizada;

		public String getCodigo_solicitacao() {
			return codigo_solicitacao;
		}

		public void setCodigo_solicitacao(String codigo_solicitacao) {
			this.codigo_solicitacao = codigo_solicitacao;
		}

		public String getSequencia_item() {
			return sequencia_item;
		}

		public void setSequencia_item(String sequencia_item) {
			this.sequencia_item = sequencia_item;
		}

		public String getCodigo_servico() {
			return codigo_servico;
		}

		public void setCodigo_servico(String codigo_servico) {
			this.codigo_servico = codigo_servico;
		}

		public String getDescricao_servico() {
			return descricao_servico;
		}

		public void setDescricao_servico(String descricao_servico) {
			this.descricao_servico = descricao_servico;
		}

		public String getQuantidade_solicitada() {
			return quantidade_solicitada;
		}

		public void setQuantidade_solicitada(String quantidade_solicitada) {
			this.quantidade_solicitada = quantidade_solicitada;
		}

		public String getQuantidade_autorizada() {
			return quantidade_autorizada;
		}

		public void setQuantidade_autorizada(String quantidade_autorizada) {
			this.quantidade_autorizada = quantidade_autorizada;
		}

		public String getSituacao() {
			return situacao;
		}

		public void setSituacao(String situacao) {
			this.situacao = situacao;
		}
	}
}
