/*
 * Talks to the Álvaro web service outside lot sending. processaWebServiceAlvaro builds one
 * exclusion request holding every exam of the lot's requests under each request's Álvaro ID, posts
 * it, and checks each solicitacao in the reply. A missing ID, an empty reply, a credential error
 * or any refusal goes through falha, which runs the anular callback; full acceptance runs
 * arquivar. processaRetornoWsSegundaViaEtiqueta passes a label reprint reply on to the
 * insertion-reply handling of ExportacaoParaAlvaro.
 */
package evtevex.laboratorio.triagem.externo.exportadores;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.triagem.externo.ExclusaoLoteAlvoroWebService;
import evtevex.laboratorio.triagem.externo.Exportador;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.triagem.externo.RetornoEstornarLote;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.alvaro.ExameAlvaro;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;

import java.nio.charset.StandardCharsets;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Chamadas ao webservice do Álvaro fora do envio do lote: exclusão (estorno) das amostras e
 * tratamento do retorno da segunda via de etiquetas.
 */
public class AlvaroService {

	/**
	 * System identifier sent with the agent, login, password and code taken from configuration.
	 */
	private static final String LIS = "evtevex";

	/**
	 * Pede ao Álvaro a exclusão das amostras das requisições do lote. Sem envio por webservice
	 * configurado o estorno segue só no evtevex (sucesso).
	 */
	public RetornoEstornarLote processaWebServiceAlvaro(Statement st, LaboratorioExterno labExterno, List<Registro> requisicoes,
			String numeroLote, boolean isColetaWeb, Callable<Boolean> arquivar, Callable<Boolean> anular, String login,
			int agruparInterface, int digitosTuboFilial, int digitosTuboRequisicao, boolean agruparMultiguia, String filialPadrao)
			throws Exception {

		RetornoEstornarLote retorno = new RetornoEstornarLote();
		String configuracao = labExterno.configuracao;
		// With enviarLoteWebService off, nothing is sent and neither callback runs.
		if (!StringUtil.getBoolean(StringUtil.getValor(configuracao, "enviarLoteWebService"))) {
			retorno.setSucesso(true);
			return retorno;
		}

		String enderecoWebService = StringUtil.getValor(configuracao, "enderecoWebService");
		// A failed endpoint check returns failure without running anular.
		if (!UtilExportadores.comunicacaoOk(enderecoWebService, isColetaWeb, Protocolo.Alvaro.getDescricao()).isImprimiu()) {
			retorno.setSucesso(false);
			return retorno;
		}

		ExportacaoParaAlvaro alvaro = new ExportacaoParaAlvaro();
		ExclusaoLoteAlvoroWebService exclusao = new ExclusaoLoteAlvoroWebService(StringUtil.getValor(configuracao, "agente"), LIS, login,
				StringUtil.getValor(configuracao, "senha"), StringUtil.getValor(configuracao, "codigo"));

		boolean temExame = false;
		// A request without an Álvaro ID aborts the whole exclusion before anything is sent. A
		// request with no exam list is skipped, but its ID is still looked up first.
		for (Registro requisicao : requisicoes) {
			String idAlvaro = alvaro.obterCodigoAlvaroRetornado(requisicao, labExterno.codigoLab, numeroLote, st, digitosTuboFilial,
					digitosTuboRequisicao, filialPadrao);
			if (Funcoes.textoVazio(idAlvaro)) {
				return falha(retorno, "Não foi localizado o código do Álvaro da requisição " + requisicao.getString("req_codigo") + ".", isColetaWeb, anular);
			}
			@SuppressWarnings("unchecked")
			List<Registro> exames = (List<Registro>) requisicao.getValor("listaexames");
			if (exames == null) {
				continue;
			}
			for (Registro exame : exames) {
				// código do exame no Álvaro, do cadastro do exame no laboratório externo
				String codigoExame = new ExameAlvaro(exame.getString(Exportador.ELE_XML_LAB_EXTERNO)).getCodigo();
				if (Funcoes.textoVazio(codigoExame)) {
					codigoExame = exame.getString(Exportador.EXA_CODIGO);
				}
				// Every exam is queued under its request's Álvaro ID together with the supported
				// code stored for it.
				exclusao.addExame(idAlvaro.trim(), codigoExame, exame.getString(Exportador.EXR_CODIGOAPOIADO));
				temExame = true;
			}
		}
		// When no request has exams, the call counts as success without contacting the service or
		// running arquivar.
		if (!temExame) {
			retorno.setSucesso(true);
			return retorno;
		}

		String resposta;
		// The client and the response are both closed by try-with-resources. An I/O error
		// propagates to the caller without running anular.
		try (CloseableHttpClient cliente = HttpClients.createDefault()) {
			HttpPost post = new HttpPost(enderecoWebService);
			post.setHeader("Content-Type", "text/xml; charset=UTF-8");
			post.setEntity(new StringEntity(exclusao.xmlExclusao(), StandardCharsets.UTF_8));
			try (CloseableHttpResponse response = cliente.execute(post)) {
				resposta = EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		}

		if (Funcoes.textoVazio(resposta)) {
			return falha(retorno, "O webservice do Álvaro não respondeu à exclusão.", isColetaWeb, anular);
		}
		// The service reports bad credentials as text in the body, so a substring match is enough.
		if (resposta.contains("ID ou Senha incorreta")) {
			return falha(retorno, "Não foi possivel obter conexão com WebService do Álvaro.\nVerifique usuário e senha das configurações do Laboratório externo.",
					isColetaWeb, anular);
		}

		// solicitação com excluido="false" foi recusada; a mensagem vem no atributo mensagem
		StringBuilder erros = new StringBuilder();
		// Example: a solicitacao with excluido="false", idAlvaro="123" and mensagem="Já
		// processada" adds the line "123: Já processada". A solicitacao without an excluido
		// attribute counts as accepted.
		for (String solicitacao : StringUtil.getListValoresTagAberta(resposta, "solicitacao", false)) {
			String excluido = alvaro.obterAtributoTagInformacao(solicitacao, "excluido");
			if (!Funcoes.textoVazio(excluido) && !StringUtil.getBoolean(excluido)) {
				erros.append(alvaro.obterAtributoTagInformacao(solicitacao, "idAlvaro")).append(": ")
						.append(alvaro.obterAtributoTagInformacao(solicitacao, "mensagem")).append("\n");
			}
		}
		if (erros.length() > 0) {
			return falha(retorno, "O Álvaro não excluiu as seguintes solicitações:\n" + erros, isColetaWeb, anular);
		}

		// arquivar runs only when every solicitacao was accepted, and its return value is ignored.
		arquivar.call();
		retorno.setSucesso(true);
		return retorno;
	}

	/**
	 * Retorno da segunda via das etiquetas (solicitação já cadastrada no Álvaro): é tratado como
	 * o retorno de uma inclusão, gravando o retorno e imprimindo as etiquetas.
	 */
	public RetornoImpressaoEtiquetas processaRetornoWsSegundaViaEtiqueta(boolean isColetaWeb, String codLabExterno, String xmlRetorno,
			StringBuilder erro, String numeroLote, boolean gravaRetornoPorRequisicao, List<Registro> requisicoesOriginal,
			List<Registro> requisicoes, boolean reenvio, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo,
			Statement st, String tipoIntegracao, boolean agruparGuiasInterface, String tamanhoNomeImpressora, String[] impressorasLocais,
			ImpressorasLabExterno impressoras, int agruparInterface, Callable<Boolean> arquivar, Callable<Boolean> anular,
			String filialPadrao) throws Exception {

		// The second-copy reply has the same form as an insertion reply, so it goes through
		// unchanged and a new ExportacaoParaAlvaro handles it.
		return new ExportacaoParaAlvaro().processaRetornoWebServiceInsercao(codLabExterno, xmlRetorno, erro, numeroLote,
				gravaRetornoPorRequisicao, requisicoesOriginal, requisicoes, reenvio, st, digitosTuboFilial, digitosTuboRequisicao,
				digitosTuboTubo, isColetaWeb, agruparGuiasInterface, tamanhoNomeImpressora, impressorasLocais, impressoras,
				agruparInterface, arquivar, anular, filialPadrao);
	}

	/**
	 * Shared failure path. It runs anular first, then stores the message on the result for web
	 * collection callers or shows a warning dialog on the desktop, where the message is not
	 * stored.
	 */
	private RetornoEstornarLote falha(RetornoEstornarLote retorno, String mensagem, boolean isColetaWeb, Callable<Boolean> anular)
			throws Exception {
		anular.call();
		retorno.setSucesso(false);
		if (isColetaWeb) {
			retorno.setMensagem(mensagem);
		} else {
			Funcoes.mensagem(Laboratorio.getInstancia(), mensagem, Funcoes.MENSAGEM_AVISO);
		}
		return retorno;
	}
}
