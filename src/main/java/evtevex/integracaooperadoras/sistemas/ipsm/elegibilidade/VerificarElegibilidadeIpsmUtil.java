/*
 * Static, stateless helpers for the IPSM eligibility check, with a private constructor so the
 * class is never instantiated. One helper obtains the access password, one reports missing
 * required values and one builds the request DTO tree from configuration and per-request info. The
 * last maps the JSON reply into RetornoElegibilidadeIpmsDTO.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.elegibilidade;

import evtevex.integracaooperadoras.sistemas.ipsm.ComunicacaoIPSM;
import evtevex.integracaooperadoras.sistemas.ipsm.RetornoErro;
import evtevex.integracaooperadoras.sistemas.ipsm.solicitatoken.ConfigSolicitarTokenSenhaIPSMDTO;
import evtevex.integracaooperadoras.sistemas.ipsm.solicitatoken.SenhaTokenIPSM;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.ListaErros;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.io.IOException;

public class VerificarElegibilidadeIpsmUtil {

	private VerificarElegibilidadeIpsmUtil() {
	}

	/**
	 * Parses the XML config into a token request and asks the communication object for a token. On
	 * an error reply, the message is shown as a warning through Funcoes.mensagem and null is
	 * returned, so callers must check for null; IOException is passed up.
	 */
	public static String getTokenSenhaIPSM(String config, ComunicacaoIPSM comunicacao) throws IOException {
		SenhaTokenIPSM token = comunicacao.solicitarToken(ConfigSolicitarTokenSenhaIPSMDTO.setByXML(config));
		if (token.isExisteErro()) {
			Funcoes.mensagem(Laboratorio.getInstancia(), token.getMensagemErro(), Funcoes.MENSAGEM_AVISO);
			return null;
		} else {
			return token.getSenha();
		}
	}

	/**
	 * Passes each required value with its user-facing label to ListaErros, which decides what
	 * counts as missing. Names and the SUS card number are not checked here.
	 */
	public static ListaErros validaCamposElegibilidade(ConfigElegibilidadeIPSM config, InfoEnvioElegibilidadeIpsmDTO info) {
		ListaErros listaErros = new ListaErros();
		listaErros.addValor(config.getCaminhoWebService(), "Caminho do webservice");
		listaErros.addValor(info.getData(), "Data da transação");
		listaErros.addValor(info.getHora(), "Hora da transação");
		listaErros.addValor(config.getSequencial(), "Sequencial da transação");
		listaErros.addValor(config.getCodigoPrestador(), "Código do prestador na operadora");

		listaErros.addValor(info.getIdentificadorBeneficiario(), "Matrícula");
		listaErros.addValor(info.getCarteirinha(), "Nº do Cartão");
		listaErros.addValor(info.getValidadeCarteirinha(), "Data de Validade do Cartão");
		return listaErros;
	}

	public static VerificarElegibilidadeIpsmDTO montaInformacoesElegibilidade(ConfigElegibilidadeIPSM config, InfoEnvioElegibilidadeIpsmDTO info) {
		VerificarElegibilidadeIdentificacaoPrestadorIpsmDTO identificadorPrestador = new VerificarElegibilidadeIdentificacaoPrestadorIpsmDTO();
		// The CNPJ in the origin and destination blocks is the prestador code with '-', '.' and
		// '/' removed, so 12.34/5-6 becomes 123456; dadosPrestador below keeps the raw code.
		identificadorPrestador.setCnpj(StringUtil.limpaString(config.getCodigoPrestador(), new String[] { "-", ".", "/" }));

		VerificarElegibilidadeDestinoIpsmDTO destino = new VerificarElegibilidadeDestinoIpsmDTO();
		destino.setIdentificacaoPrestador(identificadorPrestador);

		VerificarElegibilidadeIdentificacaoTrasacaoIpsmDTO identificacao = new VerificarElegibilidadeIdentificacaoTrasacaoIpsmDTO();
		identificacao.setDataRegistroTransacao(info.getData());
		identificacao.setHoraRegistroTransacao(info.getHora());
		identificacao.setSequencialTransacao(config.getSequencial());
		identificacao.setTipoTransacao("VERIFICA_ELEGIBILIDADE");

		VerificarElegibilidadeOrigemIpsmDTO origem = new VerificarElegibilidadeOrigemIpsmDTO();
		// Origin reuses the destination's identification instance, so both blocks carry the same
		// CNPJ.
		origem.setIdentificacaoPrestador(identificadorPrestador);

		VerificarElegibilidadeCabecalhoIpsmDTO cabecalho = new VerificarElegibilidadeCabecalhoIpsmDTO();
		cabecalho.setDestino(destino);
		cabecalho.setIdentificacaoTransacao(identificacao);
		cabecalho.setOrigem(origem);
		cabecalho.setVersaoPadrao("3.02.00");

		VerificaElegibilidadeDadosPrestadorIpsmDTO dadosPrestador = new VerificaElegibilidadeDadosPrestadorIpsmDTO();
		dadosPrestador.setCodigoPrestadorNaOperadora(config.getCodigoPrestador());
		dadosPrestador.setNomeContratado(info.getNomeContratado());

		VerificaElegibilidadePedidoIpsmDTO pedido = new VerificaElegibilidadePedidoIpsmDTO();
		pedido.setDadosPrestador(dadosPrestador);
		pedido.setIdentificadorBeneficiario(info.getIdentificadorBeneficiario());
		pedido.setNomeBeneficiario(info.getNomeBeneficiario());
		pedido.setNumeroCarteira(info.getCarteirinha());
		// When StringUtil.isEmpty reports no SUS card number, the fixed value 999999999999999 is
		// sent instead.
		pedido.setNumeroCNS(StringUtil.isEmpty(info.getNumeroCartaoSus()) ? "999999999999999" : info.getNumeroCartaoSus());
		// Funcoes.formataData reformats the card validity to the yyyy-MM-dd pattern.
		pedido.setValidadeCarteira(Funcoes.formataData("yyyy-MM-dd", info.getValidadeCarteirinha()));

		VerificarElegibilidadeIpsmDTO dto = new VerificarElegibilidadeIpsmDTO();
		dto.setCabecalho(cabecalho);
		dto.setPedidoElegibilidade(pedido);

		return dto;
	}

	/**
	 * Classifies the reply by substring search before any parsing. A body containing
	 * respostaElegibilidade is eligible unless it also contains motivosNegativa, and otherwise
	 * validarCampos yields the joined messages. Any other text returns a DTO with nothing set, and
	 * conteudo must not be null.
	 */
	public static RetornoElegibilidadeIpmsDTO trataRetornoElegibilidade(String conteudo) {
		RetornoElegibilidadeIpmsDTO retorno = new RetornoElegibilidadeIpmsDTO();

		if (conteudo.contains("respostaElegibilidade")) {
			if (conteudo.contains("motivosNegativa")) {
				RetornoNaoElegivel naoElegivel = RetornoNaoElegivel.fromJson(conteudo);
				retorno.setRespostaSolicitacao("Não");
				retorno.setResposta("<b>Não Elegível</b>");
				// Keeps only the single descricaoGlosa and expects every level down to it to be
				// present in the JSON.
				retorno.setMotivo(naoElegivel.getOperadoraParaPrestador().getRespostaElegibilidade().getReciboElegibilidade().getMotivosNegativa()
						.getMotivoNegativa().getDescricaoGlosa());
			} else {
				RetornoElegivel elegivel = RetornoElegivel.fromJson(conteudo);
				retorno.setIdentificadorBeneficiario(
						elegivel.getOperadoraParaPrestador().getRespostaElegibilidade().getReciboElegibilidade().getIdentificadorBeneficiario());
				retorno.setNumeroCartao(elegivel.getOperadoraParaPrestador().getRespostaElegibilidade().getReciboElegibilidade().getNumeroCarteira());
				retorno.setRespostaSolicitacao("Sim");
				retorno.setResposta("<b>Elegível</b>");
			}
		} else if (conteudo.contains("validarCampos")) {
			RetornoErro erro = RetornoErro.fromJson(conteudo);
			// Joins the messages one per line, so a and b become a, newline, b;
			// respostaSolicitacao and resposta stay unset in this branch.
			retorno.setMotivo(String.join("\n", erro.getValidarCampos()));
		}
		return retorno;
	}

}
